package com.tencent.ams.playable

/**
 * [IPlayableAd]事件监听器
 */
interface EventListener {
    /**
     * 展示成功
     */
    fun onAdShowSuccess()

    /**
     * 点击事件
     * @param clickType @see [ClickType]
     */
    fun onAdClick(@ClickType clickType: Int)

    /**
     * 点击关闭
     *
     * @param closeNow 是否立即关闭容器
     */
    fun onAdCloseClick(closeNow: Boolean)

    /**
     * 发放激励
     */
    fun onAdRewardEarned()

    /**
     * 容器内返回失败
     * @param needClose 是否需要关闭
     * @param cause 失败原因
     */
    fun onFailed(
        needClose: Boolean,
        cause: Int
    )

    /**
     * 展示弹窗
     * @param dialogType 弹窗类型
     */
    fun onAdDialogShow(@DialogType dialogType: Int)

    /**
     * 弹窗关闭
     * @param dialogType 弹窗类型
     */
    fun onAdDialogClose(@DialogType dialogType: Int)

    /**
     * 弹框点击回调
     * @param dialogType 弹窗类型
     * @param dialogClickType 弹窗点击类型
     */
    fun onAdDialogClick(
        @DialogType dialogType: Int,
        @DialogClickType dialogClickType: Int
    )

    /**
     * 容器整体倒计时
     * @param millisTotalTime 总时间(ms)
     * @param millisUntilFinished 剩余时间(ms)
     */
    fun onCountdown(
        millisTotalTime: Long,
        millisUntilFinished: Long
    )

    /**
     * 容器倒计时结束
     */
    fun onCountdownFinish()

    /**
     * 横竖屏发生切换
     * @param orientationType @see [OrientationType]
     */
    fun onOrientationChanged(@OrientationType orientationType: Int)

    /**
     * 页面切换
     * @param pageType @see [PageType]
     */
    fun onPageSwitch(@PageType pageType: Int)

    /**
     * 点击"广告"标签
     */
    fun onAdTagClick()

    /**
     * 失败原因
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class FailCause {
        // These are plain Int constants, and the annotation has SOURCE retention, so nothing
        // checks them at compile or run time. onFailed also takes its cause as an unannotated Int.
        // Listeners may therefore receive other values and should fall back to UNKNOWN handling.
        // UNKNOWN is the only negative code, and existing numbers should stay fixed because
        // listeners compare against these exact values.
        companion object {
            /**
             * 未知
             */
            const val UNKNOWN = -1

            /**
             * 容器失败超时
             */
            const val TIMEOUT = 1

            /**
             * 容器前端错误
             */
            const val FRONT_ERROR = 2

            /**
             * 入参错误
             */
            const val PARAMS_INVALID = 3

            /**
             * 业务前端错误
             */
            const val BIZ_ERROR = 4

            /**
             * 已有试玩广告正在展示
             */
            const val PLAYABLE_ID_EXIST_ERROR = 5

            /**
             * 未初始化或初始化失败
             */
            const val PLAYABLE_SDK_NOT_INIT_SUCCESS = 6
        }
    }
}
