/* Stand-in for the older GCloud voice SDK (a voice service, not rebuilt): it records its init. */
package com.tencent.gcloud.voice;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GCloudVoiceEngine {
    private static final GCloudVoiceEngine INSTANCE = new GCloudVoiceEngine();
    private Context context;
    private Activity activity;

    public static GCloudVoiceEngine getInstance() {
        return INSTANCE;
    }

    public int init(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        Log.i("GCloudVoiceEngine", "init with " + activity.getClass().getName());
        return 0;
    }
}
