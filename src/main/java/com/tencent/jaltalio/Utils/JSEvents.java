/*
 * Holds the event names that JSEventManager emits through cc.game.emit.
 */
package com.tencent.jaltalio.Utils;

class JSEvents {
    public static String NAVIGATION_BAR_HEIGHT_CHANGED = "NavigationBarHeightChanged";
    public static String QUIT_YOUZAN_WEBVIEW = "QuitYouZanWebview";
}
