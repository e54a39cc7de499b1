/* Stand-in for the TVK video player SDK's video view (a video player, not rebuilt). */
package com.tencent.qqlive.mediaplayer.view;

import android.view.View;

public interface IVideoViewBase {
    /** The surface the video is shown on. */
    View getCurrentDisplayView();
}
