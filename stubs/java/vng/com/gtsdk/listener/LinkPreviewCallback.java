/*
 * Stand-in for the GT SDK's link-preview callback: onPre before the page is read, onPos with what it held.
 */
package vng.com.gtsdk.listener;

import vng.com.gtsdk.linkpreview.SourceContent;

public interface LinkPreviewCallback {
    void onPre();

    void onPos(SourceContent sourceContent, boolean isNull);
}
