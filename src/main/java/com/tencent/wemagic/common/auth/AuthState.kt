/*
 * Names the possible auth results; checkAuth reports only AUTH_OK or AUTH_NO_AUTH.
 */
package com.tencent.wemagic.common.auth

/**
 * WeMagic鉴权状态
 */
enum class AuthState {
    AUTH_OK, // 已鉴权
    AUTH_NO_AUTH,
    AUTH_UNKNOWN,
}
