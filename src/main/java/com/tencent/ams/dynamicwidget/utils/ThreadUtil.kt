/*
 * Sends Runnables either through DynamicUtils to the UI thread or a general async runner, or
 * straight to one of three WorkThreadManager pools, and hands those same pools out as Executors.
 * It keeps no state of its own; each pool method looks up the WorkThreadManager singleton on every
 * call.
 */
package com.tencent.ams.dynamicwidget.utils

import com.tencent.ams.dsdk.utils.DynamicUtils
import com.tencent.ams.dsdk.utils.WorkThreadManager
import java.util.concurrent.Executor

object ThreadUtil {

    private const val TAG = "ThreadUtil"

    /**
     * UI线程执行helper
     */
    fun runOnUiThread(task: Runnable) {
        DynamicUtils.runOnUiThread(task)
    }

    /**
     * 执行延时UI线程任务
     *
     * @param delay 延时时间，单位毫秒
     */
    fun runOnUiThread(runnable: Runnable?, delay: Long) {
        DynamicUtils.runOnUiThread(runnable, delay)
    }

    /**
     * 线程池辅助方法，执行异步任务
     */
    fun runOnAsyncThread(runnable: Runnable?) {
        DynamicUtils.runOnAsyncThread(runnable)
    }

    fun runImmediateTask(task: Runnable) {
        WorkThreadManager.getInstance().immediateThreadPool.execute(task)
    }

    fun runHighPriorityTask(task: Runnable) {
        // High priority work runs on the manager's cachedThreadPool, the same executor that
        // getHighPriorityThreadPool returns.
        WorkThreadManager.getInstance().cachedThreadPool.execute(task)
    }

    fun runLowPriorityTask(task: Runnable) {
        // Low priority work runs on backgroundThreadPool, so tasks submitted here share that pool
        // with callers of getLowPriorityThreadPool.
        WorkThreadManager.getInstance().backgroundThreadPool.execute(task)
    }

    fun getImmediateThreadPool(): Executor {
        return WorkThreadManager.getInstance().immediateThreadPool
    }

    fun getHighPriorityThreadPool(): Executor {
        return WorkThreadManager.getInstance().cachedThreadPool
    }

    fun getLowPriorityThreadPool(): Executor {
        return WorkThreadManager.getInstance().backgroundThreadPool
    }

}
