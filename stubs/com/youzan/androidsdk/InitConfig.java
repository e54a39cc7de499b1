/* Stand-in for the Youzan shop SDK (not served by any reachable registry): its init settings. */
package com.youzan.androidsdk;

/**
 * build() returns the builder's single instance, so setter calls made on that builder after
 * build() still change the config already returned.
 */
public class InitConfig {
    String clientId;
    String appkey;
    Object adapter;
    InitCallBack initCallBack;
    boolean advanceHideX5Loading;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final InitConfig config = new InitConfig();

        public Builder clientId(String clientId) {
            config.clientId = clientId;
            return this;
        }

        public Builder appkey(String appkey) {
            config.appkey = appkey;
            return this;
        }

        public Builder adapter(Object adapter) {
            config.adapter = adapter;
            return this;
        }

        public Builder initCallBack(InitCallBack callBack) {
            config.initCallBack = callBack;
            return this;
        }

        public Builder advanceHideX5Loading(boolean hide) {
            config.advanceHideX5Loading = hide;
            return this;
        }

        public InitConfig build() {
            return config;
        }
    }
}
