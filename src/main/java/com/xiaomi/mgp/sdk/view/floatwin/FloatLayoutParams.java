/*
 * Plain mutable holder of four pixel sizes; each field stays zero until set.
 */
package com.xiaomi.mgp.sdk.view.floatwin;

/**
 * Sizes in px: the content view the tip floats in, and the tip itself.
 */
public class FloatLayoutParams {
    public int screenWidth;
    public int screenHeight;
    public int floatWidth;
    public int floatHeight;
}
