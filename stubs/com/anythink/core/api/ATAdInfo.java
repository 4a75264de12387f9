// Stand-in for TopOn's ad info: the ecpm and the placement of one shown ad.
package com.anythink.core.api;

public class ATAdInfo {
    private final String placementId;
    private final double ecpm;

    public ATAdInfo(String placementId, double ecpm) {
        this.placementId = placementId;
        this.ecpm = ecpm;
    }

    public double getEcpm() {
        return ecpm;
    }

    @Override
    public String toString() {
        return "{\"topon_placement_id\":\"" + placementId + "\",\"ecpm\":" + ecpm + "}";
    }
}
