/*
 * Stand-in for the Youzan shop SDK's browser (not served by any reachable registry), built on
 * Android's own WebView: it loads the url given and keeps the events subscribed to it, which the
 * SDK raises through raise().
 */
package com.youzan.androidsdkx5;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.tencent.smtt.sdk.WebView;
import com.youzan.androidsdk.YouzanToken;
import com.youzan.androidsdk.event.AbsShareEvent;
import com.youzan.androidsdk.event.Event;
import com.youzan.androidsdk.model.goods.GoodsShareModel;
import com.youzan.androidsdkx5.plugin.SaveImageListener;

import java.util.ArrayList;
import java.util.List;

public class YouzanBrowser extends WebView {
    private static final String TAG = "YouzanBrowser";
    private final List<Event> events = new ArrayList<>();
    private YouzanToken token;

    public YouzanBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void subscribe(Event event) {
        events.add(event);
    }

    /** The subscribed events of the given kind, for the SDK to raise. */
    public <T extends Event> List<T> raise(Class<T> kind) {
        List<T> found = new ArrayList<>();
        for (Event event : events) {
            if (kind.isInstance(event)) found.add(kind.cast(event));
        }
        return found;
    }

    public void setSaveImageListener(final SaveImageListener listener) {
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return listener.onSaveImage(getX5HitTestResult());
            }
        });
    }

    public void sync(YouzanToken youzanToken) {
        Log.i(TAG, "sync " + youzanToken.getCookieKey());
        token = youzanToken;
    }

    public void syncNot() {
        Log.i(TAG, "syncNot");
        token = null;
    }

    /** Shares the page shown: raises the share events with its title and address. */
    public void sharePage() {
        Log.i(TAG, "sharePage " + getUrl());
        GoodsShareModel page = new GoodsShareModel(getTitle(), null, getUrl(), null);
        for (AbsShareEvent event : raise(AbsShareEvent.class)) {
            event.call(getContext(), page);
        }
    }

    public boolean pageGoBack() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    public void receiveFile(int requestCode, Intent data) {
        Log.i(TAG, "receiveFile " + requestCode + " " + (data == null ? null : data.getData()));
    }
}
