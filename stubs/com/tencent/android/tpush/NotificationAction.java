/* Stand-in for the XG/TPNS push service's notification actions (a push server, not rebuilt). */
package com.tencent.android.tpush;

public enum NotificationAction {
    clicked(0),
    delete(1);

    private final int type;

    NotificationAction(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
