/*
 * A lazily created singleton that maps each clock type's localized name to a comma-joined list of
 * setting keys. One map holds settings that can't be edited for that type, and the other holds
 * settings that are hidden. Both maps are static and filled from string resources when the single
 * instance is built. Lookups must therefore pass the same localized strings, and a type with no
 * entry returns null.
 */
package com.callanix.talent.clock.config;

import com.callanix.talent.ZalveDorApp;
import com.zalvedor.R;

import java.util.HashMap;
import java.util.Map;

public class ConfigManager {

    /**
     * Created on the first getInstance call; the synchronized accessor keeps two threads from
     * building two instances.
     */
    private static ConfigManager mConfigManager = null;
    private static final String CONFIG_DIVIDER = ",";
    /**
     * Static and filled only by the private constructor; since only one instance is ever made,
     * each put runs once.
     */
    private static Map<String, String> mUneditedConfigMap = new HashMap<String, String>();
    private static Map<String, String> mHiddenConfigMap = new HashMap<String, String>();

    public static synchronized ConfigManager getInstance() {
        if (mConfigManager == null) {
            mConfigManager = new ConfigManager();
        }
        return mConfigManager;
    }

    private ConfigManager() {
        initUneidtedConfig();
        initHiddenConfig();
    }

    private void initUneidtedConfig() {
        mUneditedConfigMap.put(getString(R.string.main_activity_add_clock_send_message), "task");
        mUneditedConfigMap.put(getString(R.string.main_activity_add_clock_call), "task");
        mUneditedConfigMap.put(getString(R.string.main_activity_add_clock_open_web), "task");
        mUneditedConfigMap.put(getString(R.string.main_activity_add_clock_open_app), "task");
        // Joined by getConfigStr; for example, the fake SMS type maps to "task,nofification_mode".
        mUneditedConfigMap.put(getString(R.string.main_activity_add_clock_open_fake_sms), getConfigStr(new String[]{
                "task",
                "nofification_mode"
        }));
        mUneditedConfigMap.put(getString(R.string.main_activity_add_clock_open_fake_sms_receive), getConfigStr(new String[]{
                "nofification_mode"
        }));
        mUneditedConfigMap.put(getString(R.string.main_activity_add_clock_open_fake_sms_send), getConfigStr(new String[]{
                "nofification_mode"
        }));
        mUneditedConfigMap.put(getString(R.string.main_activity_add_clock_open_fake_call), getConfigStr(new String[]{
                "task",
                "ring",
                "nofification_mode"
        }));
        mUneditedConfigMap.put(getString(R.string.main_activity_add_clock_record), "task");
        mUneditedConfigMap.put(getString(R.string.main_activity_add_clock_add_photo), "task");
    }

    private void initHiddenConfig() {
        mHiddenConfigMap.put(getString(R.string.main_activity_add_clock_open_fake_call), getConfigStr(new String[]{
                "ring",
                "shake",
                "crescendo",
                "note"
        }));
        // The trailing comma in the array literal adds no element, so the value is
        // "shake,crescendo,note".
        mHiddenConfigMap.put(getString(R.string.main_activity_add_clock_open_fake_sms), getConfigStr(new String[]{
                "shake",
                "crescendo",
                "note",
        }));
        mHiddenConfigMap.put(getString(R.string.main_activity_add_clock_open_fake_sms_receive), getConfigStr(new String[]{
                "shake",
                "crescendo",
                "note",
        }));
        mHiddenConfigMap.put(getString(R.string.main_activity_add_clock_open_fake_sms_send), getConfigStr(new String[]{
                "shake",
                "crescendo",
                "note",
        }));
    }


    /**
     * Returns null for any clock type not listed above.
     */
    public String getUneditedConfig(String clockType) {
        return mUneditedConfigMap.get(clockType);
    }

    public String getHiddenConfig(String clockType) {
        return mHiddenConfigMap.get(clockType);
    }

    public String getString(int id) {
        return ZalveDorApp.getStringByResId(id);
    }

    /**
     * Joins with commas and no trailing divider; for example, {"task","ring","nofification_mode"}
     * becomes "task,ring,nofification_mode". A null or empty array gives "".
     */
    public String getConfigStr(String[] configStrArr) {
        String res = "";
        if (configStrArr != null && configStrArr.length > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < configStrArr.length; i++) {
                sb.append(configStrArr[i]);
                if (i != configStrArr.length - 1) {
                    sb.append(CONFIG_DIVIDER);
                }
            }
            res = sb.toString();
        }
        return res;
    }
}
