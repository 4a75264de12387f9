/*
 * Answer of the privacy dialog; details can fire repeatedly before accept or decline.
 */
package com.xiaomi.mgp.sdk.plugins.listener;

public interface OnApplyPrivacyCallback {

    void onApplyPrivacyAccepted();

    void onApplyPrivacyDeclined();

    void onApplyBrowsePrivacyDetails();
}
