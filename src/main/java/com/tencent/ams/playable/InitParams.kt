/*
 * Holds the fixed SDK init settings, which can be created only through the nested Builder because
 * both constructors are private. Callers chain Builder setters, each storing one field and
 * returning the same Builder, then call build(). build() hands the Builder to the secondary
 * constructor, which reads every getter and forwards the values to the primary one. The four
 * required values (context, rootPath, hostAppId, iLinkAppId) are checked only at build time, when
 * their getters throw if unset.
 */
package com.tencent.ams.playable

import android.content.Context

/**
 * SDK初始化参数
 *
 * @property context 上下文
 * @property rootPath 根目录，必须有读写权限，比如/data/data/<PackageName>/files
 * @property cachePath 缓存目录，可选
 * @property libraryPath 动态库的路径
 * @property basicPkgPath 内置基础化包的路径
 * @property coverPkgPath 内置封面化包的路径
 * @property hostAppId 宿主appId
 * @property iLinkAppId 宿主ilinkId
 * @property debugNet 是否使用测试网络环境
 * @property dataGetter sdk调用业务接口获取业务数据，可选
 * @property needLogin 是否需要登录，true需要登录，false不需要登录
 */
class InitParams private constructor(
    val context: Context, // 需要
    val rootPath: String, // 需要
    val cachePath: String? = null, // 不需要
    val libraryPath: String? = null, // 不需要
    val basicPkgPath: String? = null, // 不需要
    val coverPkgPath: String? = null, // 不需要
    val hostAppId: String, // 需要
    val iLinkAppId: String, // 需要
    val debugNet: Boolean = false, // 是否使用测试环境
    val dataGetter: DataGetter? = null, // 可选
    val needLogin: Boolean = true // 是否需要登录
) {
    /**
     * [InitParams]构造类
     */
    @Suppress("MemberVisibilityCanBePrivate")
    class Builder {
        /**
         * Each required field starts as null so its getter can tell an unset value from a set one.
         */
        private var context: Context? = null
        private var rootPath: String? = null
        private var cachePath: String? = null
        private var libraryPath: String? = null
        private var basicPkgPath: String? = null
        private var coverPkgPath: String? = null
        private var hostAppId: String? = null
        private var iLinkAppId: String? = null
        private var debugNet = false
        private var dataGetter: DataGetter? = null
        /**
         * Stored here as enableLogin but exposed on InitParams as needLogin; the default of true
         * means login is required unless it is set to false.
         */
        private var enableLogin: Boolean = true

        /**
         * Throws UninitializedPropertyAccessException with an empty message when unset, so build()
         * fails before any InitParams exists; rootPath, hostAppId and iLinkAppId behave the same
         * way.
         */
        fun getContext() = context ?: throw UninitializedPropertyAccessException("")
        fun getRootPath() = rootPath ?: throw UninitializedPropertyAccessException("")
        /**
         * Optional values come back as null when unset, and the primary constructor accepts that.
         */
        fun getCachePath() = cachePath
        fun getLibraryPath() = libraryPath
        fun getBasicPkgPath() = basicPkgPath
        fun getCoverPkgPath() = coverPkgPath
        fun getHostAppId() = hostAppId ?: throw UninitializedPropertyAccessException("")
        fun getILinkAppId() = iLinkAppId ?: throw UninitializedPropertyAccessException("")
        fun getDebugNet() = debugNet
        fun getDataGetter() = dataGetter
        fun getEnableLogin() = enableLogin

        /**
         * Setters overwrite any earlier value, so the last call wins, and a Builder can be built
         * again to get another instance.
         */
        fun setContext(context: Context): Builder {
            this.context = context
            return this
        }

        fun setRootPath(rootPath: String): Builder {
            this.rootPath = rootPath
            return this
        }

        fun setCachePath(cachePath: String?): Builder {
            this.cachePath = cachePath
            return this
        }

        fun setLibraryPath(libraryPath: String?): Builder {
            this.libraryPath = libraryPath
            return this
        }

        fun setBasicPkgPath(basicPkgPath: String?): Builder {
            this.basicPkgPath = basicPkgPath
            return this
        }

        fun setCoverPkgPath(coverPkgPath: String?): Builder {
            this.coverPkgPath = coverPkgPath
            return this
        }

        fun setHostAppId(hostAppId: String): Builder {
            this.hostAppId = hostAppId
            return this
        }

        fun setILinkAppId(iLinkAppId: String): Builder {
            this.iLinkAppId = iLinkAppId
            return this
        }

        fun setDebugNet(debugNet: Boolean): Builder {
            this.debugNet = debugNet
            return this
        }

        /**
         * Unlike the path setters, this takes a non-null DataGetter, so once set it cannot be
         * cleared back to null through this Builder.
         */
        fun setDataGetter(dataGetter: DataGetter): Builder {
            this.dataGetter = dataGetter
            return this
        }

        fun setEnableLogin(enableLogin: Boolean): Builder {
            this.enableLogin = enableLogin
            return this
        }

        /**
         * 构建[InitParams]实例
         *
         * @return [InitParams]
         */
        fun build(): InitParams {
            return InitParams(this)
        }
    }

    /**
     * Arguments are evaluated in order, so context is checked first: if both context and hostAppId
     * are unset, the exception comes from getContext.
     */
    private constructor(builder: Builder) : this(
        context = builder.getContext(),
        rootPath = builder.getRootPath(),
        cachePath = builder.getCachePath(),
        libraryPath = builder.getLibraryPath(),
        basicPkgPath = builder.getBasicPkgPath(),
        coverPkgPath = builder.getCoverPkgPath(),
        hostAppId = builder.getHostAppId(),
        iLinkAppId = builder.getILinkAppId(),
        debugNet = builder.getDebugNet(),
        dataGetter = builder.getDataGetter(),
        needLogin = builder.getEnableLogin()
    )
}
