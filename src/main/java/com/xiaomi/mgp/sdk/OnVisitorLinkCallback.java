/*
 * A single callback through which the game reports whether the visitor link succeeded and which
 * account id to keep.
 */
package com.xiaomi.mgp.sdk;

/**
 * The game answers a visitor link with the account to keep.
 */
public interface OnVisitorLinkCallback {

    void onVisitorLinkFinished(boolean result, String cpUserId);
}
