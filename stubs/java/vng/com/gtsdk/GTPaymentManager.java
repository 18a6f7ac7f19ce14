/*
 * Stand-in for the GT SDK's billing: there is no payment service here, so every payment is answered as not paid
 * (onFail), unless a test's own call to confirmNextPayment() lets the next one through.
 */
package vng.com.gtsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;

public class GTPaymentManager {
    private static boolean nextPaid;

    /** For tests only: the next payment is reported as paid. */
    public static void confirmNextPayment() {
        nextPaid = true;
    }

    public static void pay(Activity activity, final PaymentInfo info, final PaymentListener listener) {
        final boolean paid = nextPaid;
        nextPaid = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid)
                    listener.onSuccess();
                else
                    listener.onFail("not paid: " + info);
            }
        });
    }
}
