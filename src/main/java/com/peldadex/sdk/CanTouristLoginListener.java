/*
 * Receives the tourist-login check's verdict: a type code and whether a tourist account may be
 * used.
 */
package com.peldadex.sdk;

/**
 * Answer of PeldaDexLoginController.checkTouristLogin: type 1 when a tourist account may be used.
 */
public interface CanTouristLoginListener {
    void onTouristResult(int type, boolean canLogin);
}
