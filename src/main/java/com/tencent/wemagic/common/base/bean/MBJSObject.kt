/*
 * JSONObject subclass whose toValidString returns its own JSON only when an errCode key is
 * present, and a fixed error object otherwise.
 */
package com.tencent.wemagic.common.base.bean

import org.json.JSONException
import org.json.JSONObject

class MBJSObject : JSONObject {
    constructor() : super()

    @Throws(JSONException::class)
    constructor(data: String) : super(data)

    constructor(map: Map<String, Any?>) : super(map)

    fun toValidString(): String {
        // opt returns null only for an absent key, so an explicit JSONObject.NULL value still
        // counts as present.
        return if (this.opt("errCode") != null) {
            super.toString()
        } else {
            "{\"errMsg\":\"No error code found\", \"errCode\": -3}"
        }
    }
}
