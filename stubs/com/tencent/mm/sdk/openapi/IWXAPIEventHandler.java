/* Stand-in for the WeChat SDK's handler of WeChat's requests and answers. */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
