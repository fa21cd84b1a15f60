// Stand-in for com.google.android.gms.ads.reward.RewardItem (play-services-ads, not in the registry).
package com.google.android.gms.ads.reward;

/**
 * A class in this stub, whereas in play-services-ads RewardItem is an interface.
 */
public class RewardItem {
    private final String type;
    private final int amount;

    RewardItem(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }
}
