/*
 * Maps login platform codes, payment codes and user-center module codes to Android drawable and
 * string resource ids, held in static HashMaps. init(Context) must run first and fills every map
 * through ResourceHelper.getIdentifier. Each getter then looks up its key and falls back to a
 * fixed default entry when the key is absent. Before init the default lookup also finds nothing,
 * and unboxing that null into the int return value throws NullPointerException.
 */
package com.xiaomi.mgp.sdk.utils;

import android.content.Context;

import com.xiaomi.mgp.sdk.constants.Constants;

import java.util.HashMap;
import java.util.Map;

public class PluginsUtil {

    /**
     * Large login drawables keyed by Constants.USER_* codes; getIcon falls back to the visitor
     * entry.
     */
    private static Map<Integer, Integer> sIcons = new HashMap<>();
    /**
     * String resource ids for login platform names, keyed like sIcons.
     */
    private static Map<Integer, Integer> sNames = new HashMap<>();
    /**
     * Payment method drawables keyed by Constants.PAY_* codes; the fallback key is Google Pay.
     */
    private static Map<Integer, Integer> sPayIcons = new HashMap<>();
    /**
     * Payment method name strings, keyed like sPayIcons.
     */
    private static Map<Integer, Integer> sPayNames = new HashMap<>();

    /**
     * User-center module drawables keyed by Constants.CenterModuleCode values; the fallback is the
     * bind module.
     */
    private static Map<Integer, Integer> sModuleIcons = new HashMap<>();
    /**
     * Module title strings, keyed like sModuleIcons.
     */
    private static Map<Integer, Integer> sModuleNames = new HashMap<>();
    /**
     * Small variants of the login drawables, keyed like sIcons, mostly pointing at the "_s"
     * resource names.
     */
    private static Map<Integer, Integer> sIconsSmall = new HashMap<>();
    /**
     * Calling this again writes the same keys with ids looked up through the new context,
     * replacing the old values. The maps are plain HashMaps with no locking.
     */
    public static void init(Context context) {
        sIcons.put(Constants.USER_GOOGLE, ResourceHelper.getIdentifier(context, "R.drawable.migame_login_google"));
        sIcons.put(Constants.USER_WECHAT, ResourceHelper.getIdentifier(context, "R.drawable.migame_login_weixin"));
        sIcons.put(Constants.USER_TENCENTQQ, ResourceHelper.getIdentifier(context, "R.drawable.migame_login_qq"));
        sIcons.put(Constants.USER_FACEBOOK, ResourceHelper.getIdentifier(context, "R.drawable.migame_login_facebook"));
        sIcons.put(Constants.USER_XIAOMI, ResourceHelper.getIdentifier(context, "R.drawable.migame_login_xiaomi"));
        sIcons.put(Constants.USER_PLATFORM, ResourceHelper.getIdentifier(context, "R.drawable.migame_login_platform"));
        sIcons.put(Constants.USER_VISITOR, ResourceHelper.getIdentifier(context, "R.drawable.migame_login_visitor"));
        // The device visitor shares the visitor drawable, so it looks the same as the visitor
        // entry and as the fallback.
        sIcons.put(Constants.USER_DEVICE_VISITOR, ResourceHelper.getIdentifier(context, "R.drawable.migame_login_visitor"));
        sIcons.put(Constants.USER_SIGN_IN_PHONE, ResourceHelper.getIdentifier(context, "R.drawable.migame_sign_in_mobile"));
        sIcons.put(Constants.USER_LINE, ResourceHelper.getIdentifier(context, "R.drawable.migame_login_line"));
        sIcons.put(Constants.USER_SIGN_IN_FASTER, ResourceHelper.getIdentifier(context, "R.drawable.migame_login_fast"));

        // Google, phone sign-in and fast sign-in reuse their large drawable names in this small
        // map; the other entries use "_s" names.
        sIconsSmall.put(Constants.USER_GOOGLE, ResourceHelper.getIdentifier(context, "R.drawable.migame_login_google"));
        sIconsSmall.put(Constants.USER_WECHAT, ResourceHelper.getIdentifier(context, "R.drawable.migame_login_weixin_s"));
        sIconsSmall.put(Constants.USER_TENCENTQQ, ResourceHelper.getIdentifier(context, "R.drawable.migame_login_qq_s"));
        sIconsSmall.put(Constants.USER_FACEBOOK, ResourceHelper.getIdentifier(context, "R.drawable.migame_login_facebook_s"));
        sIconsSmall.put(Constants.USER_XIAOMI, ResourceHelper.getIdentifier(context, "R.drawable.migame_login_xiaomi_s"));
        sIconsSmall.put(Constants.USER_PLATFORM, ResourceHelper.getIdentifier(context, "R.drawable.migame_login_platform_s"));
        sIconsSmall.put(Constants.USER_VISITOR, ResourceHelper.getIdentifier(context, "R.drawable.migame_login_visitor_s"));
        sIconsSmall.put(Constants.USER_DEVICE_VISITOR, ResourceHelper.getIdentifier(context, "R.drawable.migame_login_visitor_s"));
        sIconsSmall.put(Constants.USER_SIGN_IN_PHONE, ResourceHelper.getIdentifier(context, "R.drawable.migame_sign_in_mobile"));
        sIconsSmall.put(Constants.USER_LINE, ResourceHelper.getIdentifier(context, "R.drawable.migame_login_line_s"));
        sIconsSmall.put(Constants.USER_SIGN_IN_FASTER, ResourceHelper.getIdentifier(context, "R.drawable.migame_login_fast"));

        sNames.put(Constants.USER_GOOGLE, ResourceHelper.getIdentifier(context, "R.string.migame_channel_google"));
        sNames.put(Constants.USER_WECHAT, ResourceHelper.getIdentifier(context, "R.string.migame_channel_weixin"));
        sNames.put(Constants.USER_TENCENTQQ, ResourceHelper.getIdentifier(context, "R.string.migame_channel_qq"));
        sNames.put(Constants.USER_FACEBOOK, ResourceHelper.getIdentifier(context, "R.string.migame_channel_facebook"));
        sNames.put(Constants.USER_XIAOMI, ResourceHelper.getIdentifier(context, "R.string.migame_channel_xiaomi"));
        sNames.put(Constants.USER_PLATFORM, ResourceHelper.getIdentifier(context, "R.string.migame_channel_platform"));
        sNames.put(Constants.USER_VISITOR, ResourceHelper.getIdentifier(context, "R.string.migame_channel_visitor"));
        sNames.put(Constants.USER_DEVICE_VISITOR, ResourceHelper.getIdentifier(context, "R.string.migame_channel_visitor"));
        // Phone sign-in takes its label from the sign-in title string rather than from a channel
        // name.
        sNames.put(Constants.USER_SIGN_IN_PHONE, ResourceHelper.getIdentifier(context, "R.string.migame_sign_in_title"));
        sNames.put(Constants.USER_LINE, ResourceHelper.getIdentifier(context, "R.string.migame_channel_line"));
        sNames.put(Constants.USER_SIGN_IN_FASTER, ResourceHelper.getIdentifier(context, "R.string.migame_channel_fast"));

        // Only these three payment codes have entries; any other code shows Google Pay's icon and
        // name.
        sPayIcons.put(Constants.PAY_GOOGLEPAY, ResourceHelper.getIdentifier(context, "R.drawable.migame_pay_googlepay"));
        sPayIcons.put(Constants.PAY_WEPAY, ResourceHelper.getIdentifier(context, "R.drawable.migame_pay_wepay"));
        sPayIcons.put(Constants.PAY_ALIPAY, ResourceHelper.getIdentifier(context, "R.drawable.migame_pay_alipay"));

        sPayNames.put(Constants.PAY_GOOGLEPAY, ResourceHelper.getIdentifier(context, "R.string.migame_pay_googlepay"));
        sPayNames.put(Constants.PAY_WEPAY, ResourceHelper.getIdentifier(context, "R.string.migame_pay_wepay"));
        sPayNames.put(Constants.PAY_ALIPAY, ResourceHelper.getIdentifier(context, "R.string.migame_pay_alipay"));

        // Four modules have entries; any other module code gets the bind module's icon and title.
        sModuleIcons.put(Constants.CenterModuleCode.CENTER_MODULE_BIND, ResourceHelper.getIdentifier(context, "R.drawable.migame_icon_module_binding"));
        sModuleIcons.put(Constants.CenterModuleCode.CENTER_MODULE_MODIFY, ResourceHelper.getIdentifier(context, "R.drawable.migame_icon_module_modify"));
        sModuleIcons.put(Constants.CenterModuleCode.CENTER_MODULE_REALNAME, ResourceHelper.getIdentifier(context, "R.drawable.migame_icon_module_realname"));
        sModuleIcons.put(Constants.CenterModuleCode.CENTER_MODULE_LINK, ResourceHelper.getIdentifier(context, "R.drawable.migame_icon_module_link"));

        sModuleNames.put(Constants.CenterModuleCode.CENTER_MODULE_BIND, ResourceHelper.getIdentifier(context, "R.string.migame_uc_item_bind_account"));
        sModuleNames.put(Constants.CenterModuleCode.CENTER_MODULE_MODIFY, ResourceHelper.getIdentifier(context, "R.string.migame_uc_item_modify_account_password"));
        sModuleNames.put(Constants.CenterModuleCode.CENTER_MODULE_REALNAME, ResourceHelper.getIdentifier(context, "R.string.migame_uc_item_realname_manager"));
        sModuleNames.put(Constants.CenterModuleCode.CENTER_MODULE_LINK, ResourceHelper.getIdentifier(context, "R.string.migame_uc_item_link_pn"));
    }

    /**
     * Example: an unknown platform code returns the visitor icon id. If init has not run, both
     * lookups miss and the null unboxing throws.
     */
    public static int getIcon(int platform) {
        if (sIcons.containsKey(platform))
            return sIcons.get(platform);
        return sIcons.get(Constants.USER_VISITOR);
    }

    /**
     * Same fallback as getIcon, applied to the small map.
     */
    public static int getSmallIcon(int platform) {
        if (sIconsSmall.containsKey(platform))
            return sIconsSmall.get(platform);
        return sIconsSmall.get(Constants.USER_VISITOR);
    }

    /**
     * Unknown platforms get the visitor name.
     */
    public static int getName(int platform) {
        if (sNames.containsKey(platform))
            return sNames.get(platform);
        return sNames.get(Constants.USER_VISITOR);
    }

    /**
     * Unknown payment codes are labelled as Google Pay.
     */
    public static int getPayName(int platform) {
        if (sPayNames.containsKey(platform))
            return sPayNames.get(platform);
        return sPayNames.get(Constants.PAY_GOOGLEPAY);
    }

    public static int getPayIcon(int platform) {
        if (sPayIcons.containsKey(platform))
            return sPayIcons.get(platform);
        return sPayIcons.get(Constants.PAY_GOOGLEPAY);
    }

    /**
     * Unknown modules get the bind module's title.
     */
    public static int getModuleName(int module) {
        if (sModuleNames.containsKey(module))
            return sModuleNames.get(module);
        return sModuleNames.get(Constants.CenterModuleCode.CENTER_MODULE_BIND);
    }
    public static int getModuleIcon(int module) {
        if (sModuleIcons.containsKey(module))
            return sModuleIcons.get(module);
        return sModuleIcons.get(Constants.CenterModuleCode.CENTER_MODULE_BIND);
    }
}
