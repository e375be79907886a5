/*
 * Loads key/value settings from the AkSDKConfig.properties asset into one shared Properties object
 * the first time getData is called. A failed read stores an empty Properties, so later calls
 * return defaults without trying again. A call made while x.app() is null leaves mData null, so
 * the next call tries to load again.
 */
package cc.sylerel.framework.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import cc.sylerel.framework.utils.x;

/**
 * The SDK's settings, read once from assets/AkSDKConfig.properties of the Application.
 */
public class PlatformConfig {

    private static final String CONFIG_FILE = "AkSDKConfig.properties";

    private static PlatformConfig sInstance;

    private Properties mData;

    private PlatformConfig() {
    }

    public static synchronized PlatformConfig getInstance() {
        if (sInstance == null) {
            sInstance = new PlatformConfig();
        }
        return sInstance;
    }

    /**
     * The value of the key in the settings file, or def when the key is absent.
     */
    public synchronized String getData(String key, String def) {
        if (mData == null) {
            load();
        }
        if (mData == null) {
            return def;
        }
        String value = mData.getProperty(key);
        // Values are trimmed, so "  abc " in the file is returned as "abc"; an absent key gives
        // def untrimmed.
        return value == null ? def : value.trim();
    }

    private void load() {
        if (x.app() == null) {
            AKLogUtil.e("PlatformConfig: no Application yet, settings not read");
            return;
        }
        InputStream is = null;
        try {
            is = x.app().getAssets().open(CONFIG_FILE);
            Properties properties = new Properties();
            // A UTF-8 reader lets the file hold non-Latin text, which Properties.load(InputStream)
            // would decode as ISO-8859-1.
            properties.load(new InputStreamReader(is, "UTF-8"));
            mData = properties;
        } catch (Exception e) {
            AKLogUtil.e("PlatformConfig: cannot read " + CONFIG_FILE + ": " + e);
            mData = new Properties();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
