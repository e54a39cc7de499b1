package com.tencent.jaltalio.xq.youzan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.youzan.androidsdkx5.YouzanBrowser;

/**
 * A fragment whose layout holds the shop's browser; subclasses name the layout and the browser's id.
 * The browser follows the fragment's resume, pause and destroy.
 */
public abstract class WebViewFragment extends Fragment {
    private YouzanBrowser mWebView;

    protected abstract int getLayoutId();

    protected abstract int getWebViewId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        mWebView = view.findViewById(getWebViewId());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    public void onPause() {
        mWebView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }

    public YouzanBrowser getWebView() {
        return mWebView;
    }

    /** True when the browser went back a page. */
    public abstract boolean onBackPressed();
}
