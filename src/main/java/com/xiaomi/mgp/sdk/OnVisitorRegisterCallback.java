package com.xiaomi.mgp.sdk;

/**
 * Handed to the game with onGenerateVisitorResult.
 */
public interface OnVisitorRegisterCallback {
}
