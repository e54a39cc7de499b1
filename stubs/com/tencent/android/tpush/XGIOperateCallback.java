/* Stand-in for the XG/TPNS push service's callback (a push server, not rebuilt). */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
