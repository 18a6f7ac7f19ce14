/*
 * Stand-in for the GT SDK's payment callback.
 */
package vng.com.gtsdk.gtpaymentkit.listener;

public interface PaymentListener {
    void onSuccess();
    void onProcessing();
    void onCancel();
    void onFail(String message);
}
