/*
 * Forwards thread scheduling to the IThreadUtil set through setInject, and uses its own fallback
 * when none is set. The fallback posts UI work to a main-looper Handler and starts a new Thread
 * for immediate tasks. For the async and priority tasks it only logs a warning and drops the task,
 * and every pool getter returns null. The injection is read on each call, so changing it affects
 * later calls only.
 */
package com.tencent.ams.playable.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

object ThreadUtil: IThreadUtil {
    private const val TAG = "ThreadUtil"
    private var inject: IThreadUtil? = null

    fun getInject(): IThreadUtil? {
        return inject
    }

    fun setInject(inject: IThreadUtil?) {
        this.inject = inject
    }

    override fun runOnUIThread(runnable: Runnable, delay: Long?) {
        inject?.let {
            it.runOnUIThread(runnable, delay)
            return
        }
        // A null delay counts as zero and posts on the next main-loop turn.
        Handler(Looper.getMainLooper()).postDelayed(runnable, delay ?: 0)
    }

    override fun runOnAsyncThread(runnable: Runnable) {
        inject?.let {
            it.runOnAsyncThread(runnable)
            return
        }
        Log.w(TAG, "runOnAsyncThread: not support");
    }

    override fun runImmediateTask(task: Runnable) {
        inject?.let {
            it.runImmediateTask(task)
            return
        }
        Thread(task).start()
    }

    override fun runHighPriorityTask(task: Runnable) {
        inject?.let {
            it.runHighPriorityTask(task)
            return
        }
        Log.w(TAG, "runHighPriorityTask: not support");
    }

    override fun runLowPriorityTask(task: Runnable) {
        inject?.let {
            it.runLowPriorityTask(task)
            return
        }
        Log.w(TAG, "runLowPriorityTask: not support");
    }

    override fun getImmediateThreadPool(): Executor? {
        return inject?.getImmediateThreadPool()
    }

    override fun getHighPriorityThreadPool(): Executor? {
        return inject?.getHighPriorityThreadPool()
    }

    override fun getLowPriorityThreadPool(): Executor? {
        return inject?.getLowPriorityThreadPool()
    }
}
