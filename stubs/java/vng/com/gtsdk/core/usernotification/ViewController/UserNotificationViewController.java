/*
 * Stand-in for the GT SDK's user-notification screen: shows the server's HTML in a web view; closing it completes.
 */
package vng.com.gtsdk.core.usernotification.ViewController;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;

public class UserNotificationViewController extends ViewController {
    public UserNotificationViewController(int layout, String content, final UserNotificationListener listener) {
        super(layout);
        WebView webView = (WebView) view.findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView v, int errorCode, String description, String failingUrl) {
                listener.onError(new Error(description));
            }
        });
        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GTSDK.shared.dismissController();
                listener.onComplete();
            }
        });
    }
}
