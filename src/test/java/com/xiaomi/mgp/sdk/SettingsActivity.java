/*
 * Lets a test choose the settings the SDK reads at init by overriding getAssets. start launches an
 * activity and, unless given null, writes an archive holding the given properties text plus a copy
 * of the shipped plugin list. That archive becomes a static AssetManager returned by every
 * SettingsActivity until the next start.
 */
package com.xiaomi.mgp.sdk;

import android.app.Activity;
import android.content.res.AssetManager;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Test host: an activity whose assets hold the given settings (with the shipped plugin list). */
public class SettingsActivity extends Activity {
    public static final String NO_SETTINGS = "<none>";
    /**
     * Static, so it is shared by all instances; null means the normal assets.
     */
    private static AssetManager assets;

    @Override
    public AssetManager getAssets() {
        return assets != null ? assets : super.getAssets();
    }

    /** properties: null = the shipped asset; NO_SETTINGS = no settings asset at all. */
    public static SettingsActivity start(String properties) throws Exception {
        // Cleared before building so that the new activity still reads the shipped assets, which
        // are needed to copy osdk_plugins.json.
        assets = null;
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        if (properties != null) {
            AssetManager custom = new AssetManager();
            if (!NO_SETTINGS.equals(properties)) {
                // A temporary zip with "assets/" entry paths, which addAssetPath can read like a
                // package.
                File apk = File.createTempFile("settings", ".apk");
                try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
                     InputStream plugins = activity.getAssets().open("osdk_plugins.json")) {
                    zip.putNextEntry(new ZipEntry("assets/mi_osdk_configs.properties"));
                    zip.write(properties.getBytes(StandardCharsets.UTF_8));
                    zip.putNextEntry(new ZipEntry("assets/osdk_plugins.json"));
                    zip.write(plugins.readAllBytes());
                }
                custom.addAssetPath(apk.getPath());
            }
            // For NO_SETTINGS this manager has no paths, so opening any asset fails.
            assets = custom;
        }
        return activity;
    }
}
