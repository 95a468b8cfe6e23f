/*
 * Holds one process-wide map of string settings. getInstance creates the single instance lazily
 * under the class lock, and a reader sees a value only if setValue ran before it asked.
 */
package com.synolix.mythology.quiz.helpers;

import java.util.HashMap;

/**
 * One shared set of settings, filled from assets/settings.xml by SettingsParser and read by the
 * native ad code (e.g. "nativeAdsTextColor").
 */
public class AppConfig {

    private static AppConfig instance;
    private final HashMap<String, String> values = new HashMap<>();

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public void setValue(String key, String value) {
        // Setting a key again replaces its earlier value.
        values.put(key, value);
    }

    /** Returns null for a key that was never set. */
    public String getValue(String key) {
        return values.get(key);
    }
}
