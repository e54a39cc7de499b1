package com.tencent.wemagic.playable

import android.content.Context
import android.view.ViewGroup

/**
 * In WePlayableApi, a playableId must be destroyed before it can be started again. Results of
 * startWePlayable arrive through the callback. sendMsgToHost returns false while no listener is
 * set, and only the most recently set listener receives events.
 */
interface IWePlayableApi {
    /**
     * <p>加载以及初始化核心逻辑</p>
     * @param initConfig 初始化所需config
     * @return 初始化结果
     */
    fun initApi(context: Context, initConfig: InitConfig): WePlayableInitErrorCode


    /**
     * 启动原生样式广告
     * @param playableId 广告位ID
     * @param adQuery 广告query
     * @param container 广告容器
     * @param callback 回调
     */
    fun startWePlayable(
        playableId: String,
        adQuery: String?,
        container: ViewGroup,
        callback: StartWePlayableResultCallback
    )

    /**
     * 预下载样式
     * @param playableId 样式ID列表
     */
    fun preDownloadPlayablePackage(playableId: Array<String>, callback : PredownloadPlayablePackageResultCallback)

    /**
     * 销毁wePlayable
     * @param playableId 广告位ID
     */
    fun destroyWePlayable(playableId: String)

    /**
     * 设置wePlayableEventListener，一个进程只可以设置一个eventListener
     */
    fun setEventListener(listener: WePlayableEventListener?)

    /**
     * 发送消息给host
     * @param playableId 广告位ID
     * @param eventType 事件类型
     * @param eventData 具体的事件信息，可能为null
     */
    fun sendMsgToHost(playableId: String, eventType: WePlayableEvent, eventData: String?): Boolean

    /**
     * 发送事件给客户端样式，若目标playableId不存在则只记录错误日志
     * @param playableId 目标ePlayableId
     * @param eventData 具体的事件信息
     */
    fun sendEventToWePlayable(playableId: String, eventData: String)

    /**
     * 发送KV打点
     * @param logId 打点ID
     * @param logStr 打点内容
     */
    fun kvReportForApp(logId: Int, logStr: String)

    /**
     * 上报WeMagic日志
     * @param startTime 开始时间
     * @param endTime 结束时间
     */
    fun requestUploadLogFiles(startTime: Long, endTime: Long)

    /**
     * 获取用户信息
     *
     * @return 当前登录用户Id
     */
    fun getUserId(): String

    /**
     * 获取日志存放目录。
     *
     * @return 日志文件存放的路径
     */
    fun getLogFileDir(): String
}
