/*
 * Builds the SDK's plugin registry from a JSON description and the SDK configuration strings
 * LOGIN_TYPES, PAY_TYPES and SHARE_TYPES. The constructor creates the two router listeners by
 * reflection and adds them to MiGameSdk's listener lists. It then instantiates only those login,
 * pay and share plugin classes whose code appears in the matching comma-separated configuration.
 * Center-plugin codes are copied without filtering, and the getters return the live collections
 * the constructor filled.
 */
package com.xiaomi.mgp.sdk.utils;

import android.util.Log;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.plugins.login.IUser;
import com.xiaomi.mgp.sdk.plugins.login.IUserListener;
import com.xiaomi.mgp.sdk.plugins.pay.IPay;
import com.xiaomi.mgp.sdk.plugins.pay.IPurchaseListener;
import com.xiaomi.mgp.sdk.plugins.share.IShare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginParams {


    /*中心化插件*/
    private ArrayList<Integer> centerPlugins = new ArrayList<>();
    /*支付插件*/
    private Map<Integer, IPay> payPlugins = new HashMap<>();
    /*登录插件*/
    private Map<Integer, IUser> userPlugins = new HashMap<>();
    /**
     * Both lists stay null when the constructor returns early over LOGIN_TYPES or PAY_TYPES, and
     * their getters then return null.
     */
    private ArrayList<String> loginTypesList;
    private ArrayList<String> payTypesList;
    /*分享插件*/
    private Map<Integer, IShare> sharePlugins = new HashMap<>();
    public PluginParams(JSONObject jsonObject) {
        try {
            String strLoginType = MiGameSdk.getInstance().getSdkConfigurations().getString("LOGIN_TYPES");
            String[] strLoginTypes;
            // split drops trailing empty strings, so the length is 0 only for a value made
            // entirely of commas, such as ",,". An empty string splits into one empty element and
            // passes this check.
            if (strLoginType == null || (strLoginTypes = strLoginType.split(",")).length == 0) {
                Toast.makeText(MiGameSdk.getInstance().getContext(),"请检查配置：LOGIN_TYPES",Toast.LENGTH_LONG).show();
                return;
            }
            String strPayType = MiGameSdk.getInstance().getSdkConfigurations().getString("PAY_TYPES");
            String[] strPayTypes;

            if (strPayType == null || (strPayTypes = strPayType.split(",")).length == 0) {
                Toast.makeText(MiGameSdk.getInstance().getContext(),"请检查配置：PAY_TYPES",Toast.LENGTH_LONG).show();
                return;
            }
            loginTypesList = new ArrayList<>(Arrays.asList(strLoginTypes));
            payTypesList = new ArrayList<>(Arrays.asList(strPayTypes));

            // Router classes need a public no-argument constructor. They are registered with
            // MiGameSdk before any plugin is read, so a later failure leaves them registered. A
            // class that does not implement the interface throws ClassCastException, which the
            // catch below does not cover.
            IUserListener iUserListener = (IUserListener) Class.forName(jsonObject.getString("iuserRouter")).newInstance();
            MiGameSdk.getInstance().getLoginListeners().add(iUserListener);
            IPurchaseListener iPayListener = (IPurchaseListener) Class.forName(jsonObject.getString("ipayRouter")).newInstance();
            MiGameSdk.getInstance().getPurchaseListeners().add(iPayListener);

            JSONArray payPlugin = jsonObject.getJSONArray("payPlugin");
            JSONArray loginPlugin = jsonObject.getJSONArray("loginPlugin");
            JSONArray centerArray = jsonObject.getJSONArray("centerPlugins");
            /*支付插件*/
            for (int i = 0; i < payPlugin.length(); i++) {
                JSONObject object = payPlugin.getJSONObject(i);
                int code = object.getInt("code");
                // Codes are matched as text. With PAY_TYPES "1,3" and entries coded 1, 2 and 3,
                // only 1 and 3 are instantiated, while "1, 3" would miss 3 because of the space. A
                // repeated code replaces the earlier plugin.
                if (payTypesList.contains(code + "")) {
                    Class<?> clazz = Class.forName(object.getString("name"));
                    IPay plugin = (IPay) clazz.newInstance();
                    payPlugins.put(code, plugin);
                }
            }

            /*用户插件*/
            for (int i = 0; i < loginPlugin.length(); i++) {
                JSONObject object = loginPlugin.getJSONObject(i);
                int code = object.getInt("code");
                // Same filtering as for pay plugins, checked against LOGIN_TYPES.
                if (loginTypesList.contains(code + "")) {
                    Class<?> clazz = Class.forName(object.getString("name"));
                    IUser plugin = (IUser) clazz.newInstance();
                    userPlugins.put(code, plugin);
                }
            }
            /*
              中心化插件
             */
            for (int j = 0; j < centerArray.length(); j++) {
                // Every center code is kept, with no check against the configuration.
                centerPlugins.add(centerArray.getInt(j));
            }
            String strShareTypes = MiGameSdk.getInstance().getSdkConfigurations().getString("SHARE_TYPES");
            // Share plugins are optional: the sharePlugin array is read only when SHARE_TYPES has
            // entries.
            if (strShareTypes != null  && strShareTypes.split(",").length != 0) {
                /**
                 *   分享插件
                 */
                ArrayList<String> sharePlugins = new ArrayList<>(Arrays.asList(strShareTypes.split(",")));
                JSONArray sharePlugin = jsonObject.getJSONArray("sharePlugin");
                for (int k = 0; k < sharePlugin.length(); k++) {
                    JSONObject object = sharePlugin.getJSONObject(k);
                    int code = object.getInt("code");
                    if (sharePlugins.contains(code + "")) {
                        Class<?> clazz = Class.forName(object.getString("name"));
                        IShare plugin = (IShare) clazz.newInstance();
                        this.sharePlugins.put(code, plugin);
                    }
                }
            } else {
                Log.e("MiGameSDK","Attention:please config shareTypes if you need");
            }
        } catch (JSONException | ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Getters return the internal collections, so a change made by one caller is seen by all.
     */
    public ArrayList<Integer> getCenterPlugins() {
        return centerPlugins;
    }

    public Map<Integer, IPay> getPayPlugins() {
        return payPlugins;
    }

    public Map<Integer, IUser> getUserPlugins() {
        return userPlugins;
    }

    public Map<Integer, IShare> getSharePlugins() {
        return sharePlugins;
    }

    public ArrayList<String> getLoginTypesList() {
        return loginTypesList;
    }

    public ArrayList<String> getPayTypesList() {
        return payTypesList;
    }
}
