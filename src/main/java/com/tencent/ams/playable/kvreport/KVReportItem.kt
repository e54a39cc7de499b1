/*
 * Immutable report record whose eventId is required and every other field optional; toReportStr
 * flattens it into one comma-separated line with a fixed column order.
 */
package com.tencent.ams.playable.kvreport

data class KVReportItem(
    /**
     * eventId
     */
    @KVReportEventId
    val eventId: ULong,
    /**
     * API类型
     */
    val api: String? = null,
    /**
     * API耗时
     */
    val costTime: ULong? = null,
    /**
     * 数量
     */
    val num: ULong? = null,
    /**
     * 错误名称
     */
    val errorName: String? = null,
    /**
     * 错误码
     */
    val errorCode: ULong? = null,
    /**
     * 扩展
     */
    val status1: Int? = null,
    /**
     * 扩展
     */
    val status2: Int? = null,
    /**
     * 扩展
     */
    val status3: Int? = null,
    /**
     * 扩展
     */
    val status4: Int? = null,
    /**
     * 扩展文本
     */
    val tag1: String? = null,
    /**
     * 扩展文本
     */
    val tag2: String? = null,
    /**
     * 扩展文本
     */
    val tag3: String? = null,
    /**
     * 扩展文本
     */
    val tag4: String? = null,
    /**
     * 扩展文本
     */
    val ext1: String? = null,
    /**
     * 扩展文本
     */
    val ext2: String? = null,
    /**
     * 扩展文本
     */
    val ext3: String? = null,
    /**
     * 扩展文本
     */
    val ext4: String? = null
) {
    /**
     * Emits 18 values in declaration order so a consumer can read them by position; reordering or
     * adding a field shifts every later column.
     */
    fun toReportStr(): String {
        val list: ArrayList<String> = ArrayList()
        // ULong prints as its unsigned decimal value, so large ids never show as negative.
        list.add(eventId.toString())
        // Null fields become empty strings rather than being dropped, keeping the column count
        // fixed; e.g. only eventId 5 and num 3 yields "5,,,3" followed by fourteen more commas.
        list.add(api ?: "")
        list.add(costTime?.toString() ?: "")
        list.add(num?.toString() ?: "")
        list.add(errorName ?: "")
        list.add(errorCode?.toString() ?: "")
        list.add(status1?.toString() ?: "")
        list.add(status2?.toString() ?: "")
        list.add(status3?.toString() ?: "")
        list.add(status4?.toString() ?: "")
        list.add(tag1 ?: "")
        list.add(tag2 ?: "")
        list.add(tag3 ?: "")
        list.add(tag4 ?: "")
        list.add(ext1 ?: "")
        list.add(ext2 ?: "")
        list.add(ext3 ?: "")
        list.add(ext4 ?: "")
        return list.joinToString(",")
    }
}
