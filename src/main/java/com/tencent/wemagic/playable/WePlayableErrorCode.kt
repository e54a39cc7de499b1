package com.tencent.wemagic.playable

/**
 * 错误码
 */
enum class WePlayableErrorCode {
    OK, // 成功
    /**
     * Returned by WePlayableCoverBiz.start when native env creation yields 0.
     */
    BIZ_ERROR,
    PLAYABLE_ID_EXIST_ERROR, // playableId 重复
    LOGIN_ERROR
}
