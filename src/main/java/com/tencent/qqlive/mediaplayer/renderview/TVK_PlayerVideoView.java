/*
 * A FrameLayout that hosts a VideoSurfaceView as the video surface, tracks whether that surface
 * exists, and builds a GLRenderManager on the first drawFrame after the surface is ready and has a
 * non-zero size. SurfaceHolder callbacks set the ready flag, pass size changes to the renderer,
 * stop and drop the renderer when the surface is destroyed, and relay each event to registered
 * IVideoViewCallBack listeners. Axis and scale settings given while no renderer exists are stored
 * and applied when one is built. chooseDisplayView and resetView may replace the surface view with
 * a fresh one that carries the same holder callback.
 */
package com.tencent.qqlive.mediaplayer.renderview;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.util.LogUtil;
import com.tencent.qqlive.mediaplayer.util.ThreadUtil;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

public class TVK_PlayerVideoView extends FrameLayout implements IVideoViewBase {
    private static final boolean SubTitleON = false;
    private static final String TAG = "MediaPlayerMgr";
    private static final String FILE_NAME = "TVK_PlayerVideoView_T.java";
    /**
     * Built in drawFrame and set to null when the surface is destroyed, the view is reset or a
     * display view is chosen. Null means the next drawFrame on a ready surface builds a new one.
     */
    private GLRenderManager mGLRenderMgr = null;
    /**
     * Holds the axis value while no renderer exists. A value of 0 is not pushed to a new renderer.
     */
    private int mType = 0;
    private Context mContext;
    /**
     * Random per-instance number, used in logs and returned by getSeriableNO.
     */
    private int mSeriableNO = 0;
    /**
     * Together with mOffsetY and mScale, holds scale settings for a renderer not yet built.
     * Offsets of 0 with a scale of 1.0 count as default and are skipped at creation.
     */
    private int mOffsetX = 0;
    private int mOffsetY = 0;
    private float mScale = 1.0F;
    private TextView mSubtitleView = null;
    /**
     * Bound to the looper of the thread that constructed the view; subtitle updates run there.
     */
    private Handler mHandler = new Handler();
    private String mSubtitleString = "";
    /**
     * Inside run, this refers to the Runnable itself, so it takes the same lock setSubtitleString
     * holds while writing mSubtitleString.
     */
    private Runnable mSubtitleUpdate = new Runnable() {
        public void run() {
            synchronized(this) {
                TVK_PlayerVideoView.this.updateSubtitleView();
            }
        }
    };
    private VideoSurfaceView mSurfaceView;
    /**
     * Holds the previous surface view, kept attached after resetView when reset_del_view is false.
     * It is removed by the next reset or chooseDisplayView.
     */
    private VideoSurfaceView mLastSurfaceView;
    /**
     * True from surfaceCreated until surfaceDestroyed of the current holder, and cleared when the
     * surface view is replaced. It gates getRenderObject and renderer creation.
     */
    private boolean mSurfaceViewIsReady = false;
    /**
     * Set by chooseDisplayView and cleared by resetView. resetView swaps in a new surface view
     * only when this flag and the ready flag are both true.
     */
    private boolean mHaveUsedView = false;
    private boolean mIsZorderOnTop = false;
    private boolean mIsZoderMediaOverlay = false;
    /**
     * The last id accepted by chooseDisplayView; starts at 1.
     */
    private int mDispViewID = 1;
    private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            LogUtil.log(FILE_NAME, 0, 40, TAG,
                    "surfaceView surfaceChanged, NO: " +
                    TVK_PlayerVideoView.this.mSeriableNO +
                    ", w: " +
                    width +
                    ", h: " +
                    height +
                    ", pw: " +
                    TVK_PlayerVideoView.this.getWidth() +
                    ", ph: " +
                    TVK_PlayerVideoView.this.getHeight());
            // Only a renderer that already exists hears size changes. One built later reads the
            // size in drawFrame.
            if (TVK_PlayerVideoView.this.mGLRenderMgr != null) {
                TVK_PlayerVideoView.this.mGLRenderMgr.onSurfaceSizeChanged(width, height);
            }

            TVK_PlayerVideoView.this.callOnSurfaceChanged(holder);
        }

        public void surfaceCreated(SurfaceHolder holder) {
            // The flag is set before listeners run, so a listener calling getRenderObject already
            // gets the holder.
            TVK_PlayerVideoView.this.mSurfaceViewIsReady = true;
            LogUtil.log(FILE_NAME, 0, 40, TAG, "surfaceView onsurfaceCreated, NO: " + TVK_PlayerVideoView.this.mSeriableNO);
            TVK_PlayerVideoView.this.callOnSurfaceCreate(holder);
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            LogUtil.log(FILE_NAME, 0, 40, TAG, "surfaceView surfaceDestroyed, NO: " + TVK_PlayerVideoView.this.mSeriableNO);
            // Cleared first so that, from here on, getRenderObject returns null and drawFrame will
            // not build a renderer on this surface.
            TVK_PlayerVideoView.this.mSurfaceViewIsReady = false;

            // A stopRender failure is logged and ignored, so the reference is still dropped and
            // listeners still get the destroy event.
            try {
                if (TVK_PlayerVideoView.this.mGLRenderMgr != null) {
                    LogUtil.log(FILE_NAME, 0, 40, TAG, "surfaceDestroyed, stop glrender, NO: " +
                            TVK_PlayerVideoView.this.mSeriableNO);
                    TVK_PlayerVideoView.this.mGLRenderMgr.stopRender();
                }
            } catch (Exception e) {
                LogUtil.logException(TAG, e);
            }

            TVK_PlayerVideoView.this.mGLRenderMgr = null;
            TVK_PlayerVideoView.this.callOnSurfaceDestory(holder);
        }
    };
    private List<IVideoViewBase.IVideoViewCallBack> mVideoViewCallBackList;

    public TVK_PlayerVideoView(Context context) {
        // Both constructors keep only the application context of the given context, for this
        // layout and for every surface view created later.
        super(context.getApplicationContext());
        this.mContext = context.getApplicationContext();
        this.mSeriableNO = (new Random()).nextInt();
        this.initView(this.mContext, false, false);
    }

    public TVK_PlayerVideoView(Context context, boolean bIsZorderOnTop, boolean bIsZoderMediaOverlay) {
        super(context.getApplicationContext());
        this.mContext = context.getApplicationContext();
        this.mSeriableNO = (new Random()).nextInt();
        this.initView(this.mContext, bIsZorderOnTop, bIsZoderMediaOverlay);
    }

    private void initView(Context context, boolean bIsZorderOnTop, boolean bIsZoderMediaOverlay) {
        // The z-order flags are stored so each replacement surface view gets the same settings.
        this.mIsZorderOnTop = bIsZorderOnTop;
        this.mIsZoderMediaOverlay = bIsZoderMediaOverlay;
        // Both fill the parent. The surface view is also centered.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params2.gravity = Gravity.CENTER;
        this.mSurfaceView = new VideoSurfaceView(context, bIsZorderOnTop, bIsZoderMediaOverlay);
        // One callback instance serves every surface view created here. It is detached from a view
        // before that view is replaced.
        this.mSurfaceView.getHolder().addCallback(this.mSurfaceCallback);
        this.setLayoutParams(params);
        this.addView(this.mSurfaceView, params2);
    }

    /**
     * The list is created on first use. A callback already present, by equals, is not added again.
     * Because it is a CopyOnWriteArrayList, the notify loops iterate a snapshot and are unaffected
     * by adds or removes made during a callback.
     */
    public void addViewCallBack(IVideoViewBase.IVideoViewCallBack callBack) {
        if(this.mVideoViewCallBackList == null) {
            this.mVideoViewCallBackList = new CopyOnWriteArrayList<>();
        }

        if(!this.mVideoViewCallBackList.contains(callBack)) {
            this.mVideoViewCallBackList.add(callBack);
        }

    }

    /**
     * Does nothing if the list was never created or the callback is absent.
     */
    public void removeViewCallBack(IVideoViewBase.IVideoViewCallBack callBack) {
        if(this.mVideoViewCallBackList != null && this.mVideoViewCallBackList.contains(callBack)) {
            this.mVideoViewCallBackList.remove(callBack);
        }

    }

    /**
     * Null entries are skipped; the same applies to the destroy and change relays below.
     */
    private void callOnSurfaceCreate(SurfaceHolder holder) {
        if(this.mVideoViewCallBackList != null) {
            Iterator<IVideoViewBase.IVideoViewCallBack> iterator = this.mVideoViewCallBackList.iterator();

            while(iterator.hasNext()) {
                IVideoViewBase.IVideoViewCallBack callBack = iterator.next();
                if(callBack != null) {
                    callBack.onSurfaceCreated(holder);
                }
            }
        }

    }

    private void callOnSurfaceDestory(SurfaceHolder holder) {
        if(this.mVideoViewCallBackList != null) {
            Iterator<IVideoViewBase.IVideoViewCallBack> iterator = this.mVideoViewCallBackList.iterator();

            while(iterator.hasNext()) {
                IVideoViewBase.IVideoViewCallBack callBack = iterator.next();
                if(callBack != null) {
                    callBack.onSurfaceDestory(holder);
                }
            }
        }

    }

    private void callOnSurfaceChanged(SurfaceHolder holder) {
        if(this.mVideoViewCallBackList != null) {
            Iterator<IVideoViewBase.IVideoViewCallBack> iterator = this.mVideoViewCallBackList.iterator();

            while(iterator.hasNext()) {
                IVideoViewBase.IVideoViewCallBack callBack = iterator.next();
                if(callBack != null) {
                    callBack.onSurfaceChanged(holder);
                }
            }
        }

    }

    /**
     * Splits mSubtitleString at each backslash followed by N, n or a vertical bar, and strips
     * blocks that begin with a brace and backslash and end at the next closing brace. The pieces
     * are joined with newlines. Example: Hi{\i1}there\Nbye gives Hithere, a newline, then bye.
     * Because split drops trailing empty strings, a string ending in \N gains no trailing newline.
     */
    private void updateSubtitleView() {
        String subString = "";
        String[] tempStr = this.mSubtitleString.split("\\\\[N|n]");

        for(int j = 0; j < tempStr.length; ++j) {
            String[] chk = Pattern.compile("\\{\\\\[^\\}]+\\}").split(tempStr[j]);

            for(int i = 0; i < chk.length; ++i) {
                subString = subString + chk[i];
            }

            if(j < tempStr.length - 1) {
                subString = subString + "\n";
            }
        }

    }

    public boolean isSurfaceReady() {
        return this.mSurfaceViewIsReady;
    }

    /**
     * Puts the current surface view into the render mode for the given id and drops any renderer,
     * so the next drawFrame rebuilds it. Ids 1 and 2 use normal mode and 3 self-render mode; any
     * other id throws after the size check.
     */
    public void chooseDisplayView(int viewID) throws Exception {
        LogUtil.log(FILE_NAME, 0, 40, TAG, "chooseDisplayView, viewID: " + viewID + ", NO: " + this.mSeriableNO + ", w: " + this.mSurfaceView.getWidth() + ", h: " + this.mSurfaceView.getHeight() + ", pw: " + this.getWidth() + ", ph: " + this.getHeight());
        // With reset_del_view set, resetView has already removed the old view, so only the
        // reference is cleared. Otherwise the view kept by resetView is removed now.
        if(MediaPlayerConfig.PlayerConfig.reset_del_view) {
            this.mLastSurfaceView = null;
        } else {
            if(this.mLastSurfaceView != null) {
                LogUtil.log(FILE_NAME, 0, 10, TAG, "chooseDisplayView, delete last view: " + viewID);
                this.removeView(this.mLastSurfaceView);
            }

            this.mLastSurfaceView = null;
        }

        this.mHaveUsedView = true;
        this.mSurfaceView.setVisibility(View.VISIBLE);
        int vW = this.mSurfaceView.getWidth();
        int vH = this.mSurfaceView.getHeight();
        // A surface view with zero width or height is replaced by a new one. For ids other than 3
        // the call then throws, leaving the new view in place with mHaveUsedView already true; id
        // 3 carries on with the new view, which is not ready until its surfaceCreated arrives.
        if(vW <= 0 || vH <= 0) {
            LogUtil.log(FILE_NAME, 0, 10, TAG, "chooseDisplayView, view size is error, w: " + vW + ", h: " + vH);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            // Detaching the callback first means removing the old view sends no surfaceDestroyed
            // through this class, so listeners are not told of it.
            this.mSurfaceView.getHolder().removeCallback(this.mSurfaceCallback);
            this.removeView(this.mSurfaceView);
            // Cleared by hand because the detached callback will not report the old surface going
            // away.
            this.mSurfaceViewIsReady = false;
            this.mSurfaceView = null;
            this.mSurfaceView = new VideoSurfaceView(this.mContext, this.mIsZorderOnTop, this.mIsZoderMediaOverlay);
            this.mSurfaceView.getHolder().addCallback(this.mSurfaceCallback);
            this.mSurfaceView.setVisibility(View.VISIBLE);
            this.addView(this.mSurfaceView, params);
            this.mSurfaceView.requestLayout();
            if(viewID != 3) {
                throw new Exception("chooseView failed, view size error");
            }
        }

        // only view ID 3 switches the surface view into self-render mode
        if(viewID == 1) {
            this.mSurfaceView.setSelfRenderMode(false);
        } else if(viewID == 2) {
            this.mSurfaceView.setSelfRenderMode(false);
        } else {
            if(viewID != 3) {
                throw new Exception("chooseView failed, not contain this view");
            }

            this.mSurfaceView.setSelfRenderMode(true);
        }

        // Stored only after the id passes validation.
        this.mDispViewID = viewID;

        // Any renderer is stopped and dropped; errors from stopRender are logged and ignored.
        try {
            if (this.mGLRenderMgr != null) {
                LogUtil.log(FILE_NAME, 0, 40, TAG, "chooseView, stop glrender, NO: " + this.mSeriableNO);
                this.mGLRenderMgr.stopRender();
            }
        } catch (Exception e) {
            LogUtil.logException(TAG, e);
        }

        this.mGLRenderMgr = null;
    }

    public void setFixedSize(int vW, int vH) {
        LogUtil.log(FILE_NAME, 0, 40, TAG, "setFixedSize, vW: " + vW + ", vH: " + vH + ", NO: " + this.mSeriableNO);
        // Non-positive sizes are ignored. Valid ones reach only the surface view, not the
        // renderer.
        if(vW > 0 && vH > 0) {
            this.mSurfaceView.setVideoSize(vW, vH);
            this.mSurfaceView.requestLayout();
        }

    }

    public Object getRenderObject() {
        // Null until surfaceCreated of the current surface view, and again after it is destroyed
        // or replaced.
        return this.mSurfaceViewIsReady ? this.mSurfaceView.getHolder() : null;
    }

    public void setXYaxis(int xyAxis) {
        // The surface view always gets the value. A renderer that exists gets it directly;
        // otherwise it is stored for the next renderer. mType keeps the last value set while no
        // renderer existed, and that is what a later renderer receives.
        this.mSurfaceView.setXYaxis(xyAxis);
        if (this.mGLRenderMgr != null) {
            this.mGLRenderMgr.setXYaxis(xyAxis);
        } else {
            this.mType = xyAxis;
        }

        this.mSurfaceView.requestLayout();
    }

    public void setScaleParam(int offsetX, int offsetY, float scale) {
        // Follows the same rule as setXYaxis: the renderer gets the values directly if it exists,
        // otherwise they are stored for the next one.
        this.mSurfaceView.setScaleParam(offsetX, offsetY, scale);
        if(this.mGLRenderMgr != null) {
            this.mGLRenderMgr.setScaleParam(offsetX, offsetY, scale);
        } else {
            this.mOffsetX = offsetX;
            this.mOffsetY = offsetY;
            this.mScale = scale;
        }

        this.mSurfaceView.requestLayout();
    }

    public void doRotate(float x, float y, float z) {
    }

    public void drawFrame(byte[] buffer_y, byte[] buffer_u, byte[] buffer_v, int width, int height, int linesize_y, int linesize_uv, float fSpherial, boolean bStero) {
        // The renderer is built here, on the thread calling drawFrame, and only while the surface
        // is ready.
        if(this.mGLRenderMgr == null && this.mSurfaceViewIsReady) {
            LogUtil.log(FILE_NAME, 0, 40, TAG, "-------------drawFrame, create glRender-------------, w: " + this.mSurfaceView.getWidth() + ", h: " + this.mSurfaceView.getHeight() + ", pw: " + this.getWidth() + ", ph: " + this.getHeight());
            int vW = this.mSurfaceView.getWidth();
            int vH = this.mSurfaceView.getHeight();
            // With a zero-sized view, a relayout to MATCH_PARENT is posted to the UI thread and
            // this frame is dropped. Later frames retry once the view has a size.
            if(vW <= 0 || vH <= 0) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    public void run() {
                        LogUtil.log(FILE_NAME, 0, 10, TAG, "-------------drawFrame, request layout ");
                        ViewGroup.LayoutParams layoutParams = TVK_PlayerVideoView.this.mSurfaceView.getLayoutParams();
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        TVK_PlayerVideoView.this.mSurfaceView.setLayoutParams(layoutParams);
                        TVK_PlayerVideoView.this.mSurfaceView.requestLayout();
                        TVK_PlayerVideoView.this.mSurfaceView.requestFocus();
                    }
                });
                LogUtil.log(FILE_NAME, 0, 10, TAG, "drawFrame, view size is error, w: " + vW + ", h: " + vH);
                return;
            }

            if(this.mSurfaceView.getHolder() != null) {
                this.mGLRenderMgr = new GLRenderManager(this.mSurfaceView.getHolder(), vW, vH);
                // Stored axis and scale values are applied only when they differ from the
                // defaults.
                if(this.mType != 0) {
                    this.mGLRenderMgr.setXYaxis(this.mType);
                }

                if(this.mOffsetX != 0 || this.mOffsetY != 0 || this.mScale != 1.0F) {
                    this.mGLRenderMgr.setScaleParam(this.mOffsetX, this.mOffsetY, this.mScale);
                }
            }
        }

        // Read once into a local so the null check and the call use the same reference, even if a
        // surface callback clears the field meanwhile.
        GLRenderManager renderMgr = this.mGLRenderMgr;
        if(renderMgr != null) {
            renderMgr.drawFrame(buffer_y, buffer_u, buffer_v, width, height, linesize_y, linesize_uv, fSpherial, bStero);
        }

    }

    public int getViewWidth() {
        return this.mSurfaceView.getWidth();
    }

    public int getViewHeight() {
        return this.mSurfaceView.getHeight();
    }

    /**
     * Stops any renderer. If the surface is ready and chooseDisplayView has run since the last
     * reset, it swaps in a fresh surface view; otherwise it only drops the renderer. Either way
     * mHaveUsedView ends up false.
     */
    public void resetView() {
        try {
            if (this.mGLRenderMgr != null) {
                LogUtil.log(FILE_NAME, 0, 40, TAG, "resetView, stop glrender, NO: " + this.mSeriableNO);
                this.mGLRenderMgr.stopRender();
            }
        } catch (Exception e) {
            LogUtil.logException(TAG, e);
        }

        if(this.mSurfaceViewIsReady && this.mHaveUsedView) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            this.mSurfaceViewIsReady = false;
            this.mGLRenderMgr = null;
            // The callback is detached from the old holder so that view's destroy event no longer
            // reaches this class.
            this.mSurfaceView.getHolder().removeCallback(this.mSurfaceCallback);
            VideoSurfaceView tmpSurfaceView = new VideoSurfaceView(this.mContext, this.mIsZorderOnTop, this.mIsZoderMediaOverlay);
            tmpSurfaceView.getHolder().addCallback(this.mSurfaceCallback);
            tmpSurfaceView.setVisibility(View.VISIBLE);
            // The new view is added before the old one is removed or kept.
            this.addView(tmpSurfaceView, params);
            // With reset_del_view the old view is removed now. Otherwise it stays attached as
            // mLastSurfaceView, and any view kept by an earlier reset is removed, until the next
            // chooseDisplayView removes it.
            if(MediaPlayerConfig.PlayerConfig.reset_del_view) {
                this.removeView(this.mSurfaceView);
                this.mLastSurfaceView = null;
            } else {
                if(this.mLastSurfaceView != null) {
                    this.removeView(this.mLastSurfaceView);
                }

                this.mLastSurfaceView = this.mSurfaceView;
            }

            this.mSurfaceView = tmpSurfaceView;
        } else {
            this.mGLRenderMgr = null;
        }

        this.mHaveUsedView = false;
        LogUtil.log(FILE_NAME, 0, 40, TAG, "resetView , NO: " + this.mSeriableNO);
    }

    public View getCurrentDisplayView() {
        return this.mSurfaceView;
    }

    public void setSubtitleString(String str) {
        // The write happens under the same lock the update runnable takes, and the runnable is
        // then posted to mHandler's thread. Quick repeated calls can post it more than once, and
        // each run reads the latest string.
        synchronized(this.mSubtitleUpdate) {
            this.mSubtitleString = str;
        }

        this.mHandler.post(this.mSubtitleUpdate);
    }

    public String getSeriableNO() {
        return String.valueOf(this.mSeriableNO);
    }
}
