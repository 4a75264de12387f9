/*
 * The two tourist login modes, sent to the server by constant name.
 */
package com.peldadex.sdk.utils.tourist;

/**
 * DEFAULT: a tourist account of its own; DEVICE: the tourist account tied to the device id.
 */
public enum TouristType {
    DEFAULT,
    DEVICE
}
