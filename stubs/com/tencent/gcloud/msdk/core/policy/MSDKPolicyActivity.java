/*
 * Stand-in for MSDK's privacy-policy screen (a sign-in SDK, not rebuilt). It hands on at once to
 * the game activity named in its manifest meta-data "MSDK_GAME_ACTIVITY", with the extras it got.
 */
package com.tencent.gcloud.msdk.core.policy;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class MSDKPolicyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            Intent intent = new Intent();
            intent.setClassName(this, info.metaData.getString("MSDK_GAME_ACTIVITY"));
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                intent.putExtras(extras);
            }
            startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("MSDKPolicyActivity", "not declared", e);
        }
        finish();
    }
}
