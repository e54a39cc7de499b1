/*
 * Holds one process-wide configuration whose feature flags are filled from a JSON message.
 * getInstance lazily creates the shared instance; parseCloudConfig copies values from the
 * message's "switch" object into its Feature, and isGradishEnable reads one flag back.
 */
package com.tencent.tgpa.simple.cloud;

import org.json.JSONObject;

public final class CloudConfig {


    public Feature feature;
    public volatile static CloudConfig instance;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads that both saw null from
     * each creating one.
     */
    public static CloudConfig getInstance() {
        if (instance == null) {
            synchronized (CloudConfig.class) {
                if (instance == null) {
                    instance = new CloudConfig();

                }
            }
        }
        return instance;
    }


    public static boolean isGradishEnable() {
        return getInstance().feature.safeUniqueIdReport;
    }

    public CloudConfig() {
        feature = new Feature();

    }

    /**
     * Returns true only when the text parses and holds a "switch" object; malformed JSON is
     * caught, printed and gives false, and a missing "switch" also gives false, leaving the flags
     * unchanged in both cases.
     */
    public boolean parseCloudConfig(String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            jsonObject = jsonObject.optJSONObject("switch");
            if (jsonObject != null) {
                jsonObject.optBoolean("globalSwitch");
                // A missing "debugMode" key sets the flag to false rather than keeping its current
                // value.
                feature.debugMode = jsonObject.optBoolean("debugMode");
                jsonObject.optBoolean("reportAll");
                jsonObject.optBoolean("uniqueIdReport");
                // A missing key keeps the default of true.
                feature.safeUniqueIdReport = jsonObject.optBoolean("safeUniqueIdReport", true);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public class Feature {
        public boolean debugMode = false;
        public boolean safeUniqueIdReport = true;
    }

}
