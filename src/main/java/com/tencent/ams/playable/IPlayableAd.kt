package com.tencent.ams.playable

/**
 * 试玩广告容器接口
 */
interface IPlayableAd {
    /**
     * 展示试玩广告容器页面
     */
    fun show()

    /**
     * 通知试玩广告容器事件
     *
     * @param eventAction 事件
     */
    fun notifyEvent(eventAction: EventAction)

    /**
     * 销毁实例
     */
    fun destroy()
}
