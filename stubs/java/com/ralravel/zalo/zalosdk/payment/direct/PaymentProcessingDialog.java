/*
 * Stand-in for the Zalo SDK's payment dialog: only its close-listener interface is used.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

public class PaymentProcessingDialog {
    public interface OnCloseListener {
        void onClose();
    }
}
