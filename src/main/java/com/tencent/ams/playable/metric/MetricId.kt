package com.tencent.ams.playable.metric

/**
 * 指标 id
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class MetricId {
    /**
     * Ids are grouped by stage: SDK init 10000–10003, show 10010–10015, destroy 10020–10022,
     * exception 8000, preload 8900–8902, so-library download 8999–9004. For init and show, the
     * last digit runs start 0, success 1, failure 2, cost 3. New ids must not reuse an existing
     * value. Runtime retention keeps the annotation visible to reflection.
     */
    companion object {
        /**
         * sdk 初始化开始
         */
        const val CALL_SDK_INIT_START = 10000L

        /**
         * sdk 初始化成功
         */
        const val CALL_SDK_INIT_SUCCESS = 10001L

        /**
         * sdk 初始化失败
         */
        const val CALL_SDK_INIT_FAILED = 10002L

        /**
         * sdk 初始化耗时
         */
        const val CALL_SDK_INIT_COST = 10003L


        /**
         * 开始展示 playable 广告
         */
        const val CALL_SHOW_START = 10010L

        /**
         * 展示 playable 广告成功
         */
        const val CALL_SHOW_SUCCESS = 10011L

        /**
         * 展示 playable 广告失败
         */
        const val CALL_SHOW_FAILED = 10012L

        /**
         * 展示 playable 广告耗时
         */
        const val CALL_SHOW_COST = 10013L

        /**
         * Playable 广告展示，引擎层出错
         */
        const val CALL_ENGINE_ERROR = 10014L

        /**
         * Playable 广告展示，前端出错
         */
        const val CALL_FRONT_ERROR = 10015L


        /**
         * 开始尝试销毁 playable 广告
         */
        const val CALL_DESTROY_START = 10020L

        /**
         * 成功销毁 playable
         */
        const val CALL_DESTROY_END = 10021L

        /**
         * 销毁 playable 广告耗时
         */
        const val CALL_DESTROY_COST = 10022L


        /**
         * Playable 异常消息
         */
        const val CALL_EXCEPTION = 8000L


        /**
         * 开始 playable 广告预加载
         */
        const val CALL_PRELOAD_START = 8900L

        /**
         * Playable 广告预加载成功
         */
        const val CALL_PRELOAD_SUCCESS = 8901L

        /**
         * Playable 广告预加载失败
         */
        const val CALL_PRELOAD_FAILED = 8902L


        /**
         * 开始下载 so 库
         */
        const val SO_DOWNLOAD_START = 8999L

        /**
         * so 库下载成功
         */
        const val SO_DOWNLOAD_SUCCESS = 9000L

        /**
         * so 库下载失败
         */
        const val SO_DOWNLOAD_FAILED = 9001L

        /**
         * so 库解压成功
         */
        const val SO_UNZIP_SUCCESS = 9002L

        /**
         * so 库解压失败
         */
        const val SO_UNZIP_FAILED = 9003L

        /**
         * 下载并解压引擎总耗时
         */
        const val SO_DOWNLOAD_COST = 9004L
    }
}
