/*
 * The two publishing regions; getPeldaDexArea maps the AREA setting onto them and gives CN unless
 * it reads OVERSEA.
 */
package com.peldadex.sdk;

/**
 * Where the game is published; chosen by the AREA setting.
 */
public enum PeldaDexArea {
    CN,
    OVERSEA
}
