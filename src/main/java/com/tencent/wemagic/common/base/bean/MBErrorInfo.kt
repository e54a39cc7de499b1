/*
 * Defines error results as an error number plus an optional message. Predefined instances are
 * grouped into nested objects by numeric band: General 0 to 7, Basic 100001, Network from 300000,
 * Storage from 400001, CoverView from 500001 and CaptureCanvas from 600001. Identity rests on the
 * number alone, so equals and hashCode agree, and the message only surfaces through toString.
 * Callers should compare a result with a constant such as General.OK by equals, not by reference,
 * since a fresh instance with the same number matches. Every predefined message except OK and
 * CANCEL starts with "fail:".
 */
package com.tencent.wemagic.common.base.bean

class MBErrorInfo @JvmOverloads constructor(
    val errno: Int,
    val errMsg: String? = null
) {

    /**
     * Equality ignores errMsg, so MBErrorInfo(0, "x") equals General.OK. The null and javaClass
     * checks come before the cast, so null or another type returns false instead of throwing.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other != null && javaClass == other.javaClass && this.errno == (other as MBErrorInfo).errno
    }

    /**
     * Hashes only errno to stay consistent with equals; Objects.hash(errno) is 31 + errno, so
     * General.OK hashes to 31.
     */
    override fun hashCode(): Int {
        return java.util.Objects.hash(errno)
    }

    /**
     * A null errMsg prints as 'null' inside the quotes; General.OK renders as MBErrorInfo{errno=0,
     * errMsg='ok'}.
     */
    override fun toString(): String {
        return "MBErrorInfo{" +
                "errno=" + errno +
                ", errMsg='" + errMsg + '\'' +
                '}'
    }

    /**
     * Low codes shared by every area; errno 0 means success, and a message-free MBErrorInfo(0)
     * still equals OK.
     */
    object General {
        val OK = MBErrorInfo(0, "ok")
        val CANCEL = MBErrorInfo(1, "cancel")
        val NATIVE_BUFFER_EXCEED_SIZE_LIMIT = MBErrorInfo(2, "fail:native buffer exceed size limit")
        val SYSTEM_PERMISSION_DENIED = MBErrorInfo(3, "fail:system permission denied")
        val INTERNAL_ERROR = MBErrorInfo(4, "fail:internal error")
        val GENERAL_TIME_OUT = MBErrorInfo(5, "fail:time out")
        val PARAM_INVALID = MBErrorInfo(6, "fail:param invalid")
        val CONTEXT_LOST = MBErrorInfo(7, "fail:context lost")
    }

    /**
     * JSON parsing failure, kept in its own 100001 band apart from General.
     */
    object Basic{
        val JSON_PARSE_ERROR = MBErrorInfo(100001, "fail:json parse error")
    }

    /**
     * Storage codes sit in the 4000xx band.
     */
    object Storage {
        val GET_STORAGE_FAILED = MBErrorInfo(400001, "fail:get storage failed")
        val MISSING_PARAMS = MBErrorInfo(400002, "fail:missing params")
        val QUOTA_REACHED = MBErrorInfo(400003, "fail:quota reached")
        val NO_SUCH_KEY = MBErrorInfo(400004, "fail:no such key")
        val MEMORY_ISSUE = MBErrorInfo(400005, "fail:memory issue")
        val VALUE_PROCESS_FAIL = MBErrorInfo(400005, "fail:value process fail")
        val OUT_OF_MEMORY = MBErrorInfo(400006, "fail:out of memory")
    }

    /**
     * Network codes are split into sub-bands by hundreds: 3000xx general transport, 3020xx request
     * results, 3021xx HTTPDNS service, 3023xx request data conversion and socket binding, 3031xx
     * platform and download parameters, 3033xx download file handling, 3051xx WebSocket state and
     * 3061xx mDNS.
     */
    object Network {
        val UNKNOWN_NETWORK_ERROR = MBErrorInfo(300000, "fail:unknown network error")
        val GET_NETWORK_FAILED = MBErrorInfo(300001, "fail:get network failed")
        val NETWORK_CRONET_COMPONENT_ERROR = MBErrorInfo(300002, "fail:cronet component error")
        val NETWORK_INTERRUPTED_ERROR = MBErrorInfo(300003, "fail:network interrupted error")
        val NETWORK_LOGIC_ERROR = MBErrorInfo(300004, "fail:network logic error")
        val NETWORK_ARGV_ERROR = MBErrorInfo(300005, "fail:network argv error")
        val NETWORK_SYSTEM_ERROR = MBErrorInfo(300006, "fail:network system error")
        val NETWORK_MAX_TASK_ERROR = MBErrorInfo(300007, "fail:network exceed max task count")
        val NETWORK_MAX_REDIRECT_ERROR =
            MBErrorInfo(300008, "fail:network reach the max redirect count")
        val NETWORK_INVALID_URL_ERROR = MBErrorInfo(300009, "fail:invalid URL")
        val NETWORK_INVALID_REQUEST_DATA_ERROR =
            MBErrorInfo(300010, "fail:invalid request data")
        val NETWORK_URL_VALIDATE_ERROR = MBErrorInfo(300011, "fail:url validate error")

        val UNKNOWN_NETWORK_REQUEST_ERROR =
            MBErrorInfo(302000, "fail:unknown network request error")
        val REQUEST_SYSTEM_ERROR = MBErrorInfo(302001, "fail:request system error")
        val REQUEST_SERVER_HTTP_ERROR = MBErrorInfo(302002, "fail:request server http error")

        val NOT_BUY_HTTPDNS_SERVICE = MBErrorInfo(302101, "fail:not buy httpdns service")
        val SERVICE_EXPIRED = MBErrorInfo(302102, "fail:service expired")
        val NO_ENOUGH_HTTPDNS_QUOTA = MBErrorInfo(302103, "fail:no enough httpdns quota")
        val EMPTY_SERVICER_RETURN = MBErrorInfo(302104, "fail:empty servicer return")
        val REQUEST_SERVICER_TIME_OUT = MBErrorInfo(302105, "fail:time-out when request servicer")
        val INVALID_SERVICER_RESPONSE = MBErrorInfo(302106, "fail:invalid servicer response")
        val EMPTY_DOMAIN_HTTPDNS_RESULT = MBErrorInfo(302107, "fail:empty domain httpdns result")
        val NOT_VALID_SERVICE_ID = MBErrorInfo(302108, "fail:not valid service id")

        val REQUEST_EXCEED_MAX_NATIVE_BUFFER_LIMIT_ERROR =
            MBErrorInfo(302300, "fail:convert native buffer parameter fail. native buffer exceed size limit")
        val REQUEST_BIND_SOCKET_UNAVAILABLE_ERROR =
            MBErrorInfo(302301, "fail:bind socket dependency is unavailable")
        val REQUEST_RESPONSE_DATA_COVERT_ERROR =
            MBErrorInfo(302302, "fail:response data convert to UTF8 fail")

        val IOS_NOT_SUPPORT = MBErrorInfo(303101, "fail:iOS not supported")
        val ANDROID_NOT_SUPPORT = MBErrorInfo(303102, "fail:android not supported")
        val REQUIRE_PACKAGENAME_OR_PACKAGENAMEARRAY =
            MBErrorInfo(303103, "fail:parameter error: require packageName or packageNameArray")
        val REQUIRE_DOWNLOADID_OR_DOWNLOADIDARRAY_OR_APPIDARRAY = MBErrorInfo(
            303104,
            "fail:parameter error: require downloadId or downloadIdArray or appIdArray"
        )
        val ABORT_DOWNLOAD_TASK = MBErrorInfo(303105, "fail:abort download task")

        val DOWNLOAD_SAVEFILE_ERROR = MBErrorInfo(303300, "fail:download save file error")
        val DOWNLOAD_EXCEED_MAX_FILE_SIZE_ERROR = MBErrorInfo(303301, "fail:exceed max file size")
        val DOWNLOAD_FILE_DATA_EMPTY_ERROR = MBErrorInfo(303302, "fail:file data is empty")
        val DOWNLOAD_OPEN_PERMISSION_DENIED_ERROR =
            MBErrorInfo(303303, "fail:permission denied can not open file filepath")
        val DOWNLOAD_GET_FILE_SYSTEM_ERROR = MBErrorInfo(303304, "fail:get file system error")
        val DOWNLOAD_ABORT_TASK = MBErrorInfo(303305, "fail:abort download")
        val DOWNLOAD_CDN_FAIL = MBErrorInfo(303306, "fail:cdn download fail")

        val WEBSOCKET_IS_NOT_CONNECTED = MBErrorInfo(305101, "fail:WebSocket is not connected")
        val SCOCKETTASK_READYSTATE_IS_NOT_OPEN =
            MBErrorInfo(305102, "fail:SocketTask.readyState is not OPEN")

        val MDNS_RESOLVE_SYSTEM_ERROR = MBErrorInfo(306101, "fail:mdns resolve system error")
    }

    /**
     * 5000xx codes for inserting and finding views; numbering jumps from 500007 to 500010.
     */
    object CoverView {
        val VIEW_ID_NOT_FOUND = MBErrorInfo(500001, "fail: no view id provided")
        val CANNOT_FIND_CORRESPONDING_PARENT_OR_CONTAINERDELEGATE =
            MBErrorInfo(500002, "fail: no corresponding parent or containerDelegate")
        val PARENT_NOT_VALID_VIEWGROUP =
            MBErrorInfo(500003, "fail: parent is not a legal view group for adding subviews")
        val NO_CONTAINER_TAG_PROVIDED =
            MBErrorInfo(500004, "fail: no container tag provided when no parent id provided")
        val VIEW_CREATE_FAILED = MBErrorInfo(500005, "fail: view create failed")
        val CAN_NOT_CUSTOM_INSERT_VIEW = MBErrorInfo(500006, "fail: not support custom insert view")
        val INVALID_APPID_OR_MODULENAME =
            MBErrorInfo(500007, "fail: insert view failed appId or moduleName null!")
        val MISSING_FINALSTYLE = MBErrorInfo(500010, "fail:missing finalStyle")
        val VIEW_ALREADY_EXISTED = MBErrorInfo(500011, "fail:view already existed")
    }

    /**
     * 6000xx codes for screen capture steps: window id, raw bitmap, crop parameters, bitmap
     * generation, temp file, saving, memory and empty canvas.
     */
    object CaptureCanvas {
        val NO_WINDOW_ID_PROVIDED_WHEN_CAPTURE_SCREEN =
            MBErrorInfo(600001, "fail:no window id provided when capture screen")
        val CAPTURE_CANVAS_FAILED = MBErrorInfo(600002, "fail:capture canvas raw bitmap failed")
        val CROP_PARAMS_ILLEGAL = MBErrorInfo(600003, "fail:crop failed with illegal params")
        val GEN_BITMAP_FAILED = MBErrorInfo(600004, "fail:fail to generate bitmap.")
        val GEN_TEMP_FILE_FAILED = MBErrorInfo(600005, "fail:gen temp file failed")
        val SAVE_FILE_FAILED = MBErrorInfo(600006, "fail: save file failed")
        val OOM = MBErrorInfo(600007, "fail: oom")
        val EMPTY_CANVAS = MBErrorInfo(600008, "fail: empty canvas")
    }

    object Ui{
        // 暂时没有错误码，先占位
    }
}
