/*
 * Static build settings for the game glue. Channel picks one of the five channel constants and
 * defaults to OfficialApk; the id fields are mutable statics that code can overwrite at run time.
 */
package org.cocos2dx.javascript;

/**
 * Build settings of the game glue: the channel this package is built for and the TopOn ids.
 */
public class Config {
    public static final int OfficialApk = 1;
    public static final int ShieldApk = 2;
    public static final int ShieldMagicApk = 3;
    public static final int HuaweiApk = 4;
    public static final int XiaomiApk = 5;

    public static int Channel = OfficialApk;

    public static String GAME_ID = "a62b013be01f14";
    public static String APP_KEY = "c37d2ef2682179d67526e7fe8e355952";
    public static String RewardId = "b62b0145d3da2d";
}
