/*
 * Lazily creates a single WePlayableApi on first access; both getters return that same instance,
 * the public one typed as the interface.
 */
package com.tencent.wemagic.playable

/**
 * 对外提供接口单例
 */
object WePlayableApiFactory {
    private val apiInstance: WePlayableApi by lazy {
        WePlayableApi()
    }
    /**
     * 对外提供的接口
     */
    fun getInstance(): IWePlayableApi {
        return apiInstance
    }

    /**
     * 对内使用的接口
     */
    internal fun getInstanceInner(): WePlayableApi {
        return apiInstance
    }
}
