/*
 * Declares a runtime-retained annotation whose companion object holds the action names as
 * compile-time string constants, so they can be used wherever a constant expression is required,
 * such as annotation arguments.
 */
package com.tencent.ams.playable

@Retention(AnnotationRetention.RUNTIME)
annotation class ActionName {
    companion object {
        const val COUNTDOWN = "countdown" // 倒计时
        const val BACK_PRESSED = "backPressed" // 返回键按下
        const val PAGE_SWITCH = "pageSwitch" // 落地页切换
        const val ORIENTATION_CHANGED = "orientationChanged" // 方向切换
        const val CLICK = "click" // 点击
        const val EXPOSURE = "exposure" // 曝光
        const val SET_ORIENTATION = "setOrientation" // 设置方向
        const val REWARD = "reward" // 奖励券
        const val REPORT = "report"
        const val EXIT_CONFIRM_DIALOG = "exitConfirmDialog" // 退出确认弹窗
        const val PLAYABLE_ERROR = "playableError" // 试玩报错
    }
}
