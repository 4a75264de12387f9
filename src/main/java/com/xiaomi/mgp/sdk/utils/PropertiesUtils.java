/*
 * Loads the SDK's asset files: a properties asset as a map of non-blank, trimmed values, and a
 * JSON asset as a JSONObject. Both log and return an empty result instead of throwing when the
 * asset is missing or unreadable.
 */
package com.xiaomi.mgp.sdk.utils;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads the SDK's settings assets.
 */
public class PropertiesUtils {

    /**
     * The entries of a properties asset (values trimmed; a blank value counts as unset); an empty
     * map when it is missing or unreadable.
     */
    public static Map<String, String> obtainAssetsConfigs(Context context, String assetName) {
        Map<String, String> configs = new HashMap<>();
        try (InputStream in = context.getAssets().open(assetName)) {
            Properties properties = new Properties();
            // Read as UTF-8 text, so non-ASCII values load as written rather than through the
            // Latin-1 default of an InputStream.
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String name : properties.stringPropertyNames()) {
                // A key with a value of only spaces ends up absent from the map, the same as a key
                // never written.
                String value = properties.getProperty(name).trim();
                if (!value.isEmpty()) {
                    configs.put(name, value);
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing asset, leaves the map empty, so callers cannot tell
            // missing from empty.
            Log.e("MiGameSDK", "no settings asset " + assetName + ": " + e);
        }
        return configs;
    }

    /**
     * A JSON asset; an empty object when it is missing or not JSON.
     */
    public static JSONObject obtainAssetsPlugin(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            // Reads the whole asset in 4096-byte chunks before parsing, because JSONObject needs
            // the full text.
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            // Text that is not a JSON object throws here and falls through to the empty object
            // below.
            return new JSONObject(buf.toString("UTF-8"));
        } catch (Exception e) {
            Log.e("MiGameSDK", "no plugin asset " + assetName + ": " + e);
            return new JSONObject();
        }
    }
}
