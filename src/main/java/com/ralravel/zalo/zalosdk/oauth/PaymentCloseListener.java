package com.ralravel.zalo.zalosdk.oauth;

import com.ralravel.zalo.zalosdk.payment.direct.PaymentProcessingDialog;

/**
 * Package-private, so only classes in this oauth package can use it.
 */
class PaymentCloseListener implements PaymentProcessingDialog.OnCloseListener {
   
    @Override
    public void onClose() {
        // Nothing to do when the dialog closes.
    }
}
