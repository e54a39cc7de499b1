package com.tencent.gcloud.msdk.crash.bugly;

// dummy class for developer's resource
public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 0x7f0d0028;

        private string() {
        }
    }
}
