/*
 * Hosts YouzanFragment full-screen and passes it the launch extras as its arguments. The activity
 * closes when the fragment asks, lets the fragment handle back presses first, and logs out of
 * Youzan on destroy. A permission result for YouzanFragment.PERMISSION_CODE reopens the fragment's
 * save-image dialog when granted and shows a refusal toast otherwise.
 */
package com.tencent.jaltalio.xq.youzan;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.jaltalio.xq.R;

public class YouzanActivity extends AppCompatActivity {

    /**
     * Extra keys written by YouZanManager.openUrl; the whole extras bundle becomes the fragment's
     * arguments.
     */
    public static final String KEY_URL = "url";
    public static final String COOKIE_KEY = "cookie_key";
    public static final String COOKIE_VALUE = "cookie_value";

    private YouzanFragment mFragment;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mFragment == null) {
            return;
        }

        if (requestCode == YouzanFragment.PERMISSION_CODE) {
            // An empty result array, as when the request is interrupted, is treated as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mFragment.showSaveImageAskDialog(this);
            } else {
                Toast.makeText(getApplicationContext(), R.string.permission_refused, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youzan_activity_placeholder);

        mFragment = new YouzanFragment();
        mFragment.setArguments(getIntent().getExtras());
        // commitAllowingStateLoss avoids an exception when the transaction is committed after the
        // activity state has already been saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.placeholder, mFragment)
                .commitAllowingStateLoss();

        mFragment.setCloseCallback(new YouzanFragment.ICloseCallback() {
            @Override
            public void onClose() {
                // Finishing leads to onDestroy, which logs the user out of Youzan.
                YouzanActivity.this.finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // The fragment returns true when it consumed the back press, such as by navigating back
        // inside its own page.
        if (mFragment != null && mFragment.onBackPressed()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onDestroy()
    {
        // Runs on every destruction, including recreation after a configuration change.
        YouZanManager.logout();
        super.onDestroy();
    }
}
