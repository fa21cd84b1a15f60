// Stand-in for ZarinPal's purchase library: the payment request fields Cart2 and ShowDownloadLink set.
package com.zarinpal.ewallets.purchase;

public class PaymentRequest {
    private String merchantID, description, callbackURL, authority;
    private long amount;

    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public long getAmount() {
        return amount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCallbackURL(String callbackURL) {
        this.callbackURL = callbackURL;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }
}
