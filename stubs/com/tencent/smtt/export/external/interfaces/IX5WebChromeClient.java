/* Stand-in for the X5 browser core's chrome-client types (the maker's SDK, not had here). */
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {
    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
