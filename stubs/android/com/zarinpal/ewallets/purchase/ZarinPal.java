// Stand-in for ZarinPal's purchase library (com.zarinpal.ewallets.purchase, not in the registry):
// only the members Cart2 and ShowDownloadLink call. No payment is ever made: startPayment answers
// status 100 with a gateway Uri, and verificationPayment answers unpaid unless a test has called
// setPaidForTest.
package com.zarinpal.ewallets.purchase;

import android.content.Context;
import android.net.Uri;

public class ZarinPal {
    private static PaymentRequest lastRequest;
    private static String paidRefID;

    public static ZarinPal getPurchase(Context context) {
        return new ZarinPal();
    }

    public static PaymentRequest getPaymentRequest() {
        return new PaymentRequest();
    }

    /** Tests only: the next verifications answer paid with this reference id (null: unpaid). */
    public static void setPaidForTest(String refID) {
        paidRefID = refID;
    }

    public void startPayment(PaymentRequest request, OnCallbackRequestPaymentListener listener) {
        lastRequest = request;
        String authority = "A" + System.currentTimeMillis();
        listener.onCallbackResultPaymentRequest(100, authority,
                Uri.parse("https://www.zarinpal.com/pg/StartPay/" + authority), null);
    }

    public void verificationPayment(Uri uri, OnCallbackVerificationPaymentListener listener) {
        boolean paid = paidRefID != null && lastRequest != null;
        listener.onCallbackResultVerificationPayment(paid, paid ? paidRefID : null, lastRequest);
    }
}
