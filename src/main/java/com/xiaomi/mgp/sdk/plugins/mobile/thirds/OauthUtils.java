/*
 * Maps carrier codes from the phone-info result to a display line naming that carrier's
 * authentication service and to the title of its service agreement. Both maps are filled once in
 * the static block. Any other code, including null, returns the same fixed fallback text.
 */
package com.xiaomi.mgp.sdk.plugins.mobile.thirds;

import java.util.HashMap;
import java.util.Map;

public class OauthUtils {

    private static Map<String, String> sTelecoms = new HashMap<>();
    private static Map<String, String> sProtocols = new HashMap<>();
    static {
        sTelecoms.put("CUCC", "中国联通提供认证服务");
        sTelecoms.put("CMCC", "中国移动提供认证服务");
        sTelecoms.put("CTCC", "中国电信提供认证服务");

        sProtocols.put("CUCC", "《中国联通认证服务协议》");
        sProtocols.put("CMCC", "《中国移动认证服务协议》");
        sProtocols.put("CTCC", "《天翼服务及隐私协议》");
    }

    public static String getTelecom(String tlc) {
        if (sTelecoms.containsKey(tlc)) {
            return sTelecoms.get(tlc);
        }
        return "数 据 暂 未 匹 配";
    }

    public static String getProtocol(String tlc) {
        if (sProtocols.containsKey(tlc)) {
            return sProtocols.get(tlc);
        }
        return "数 据 暂 未 匹 配";
    }
}
