/*
 * Loads ./config.properties, resolved against the working directory, once when the class
 * initializes, and answers typed lookups from it; only type 0 is served, and any other type
 * returns null.
 */
package com.melvezo.config;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

/**
 * @Title: RealtimeCountConfigurations
 * @Description: 配置工具类
 */
public class RealtimeCountConfigurations {

    private static Properties propCommon = new Properties();

    static {
        try {
            try (FileInputStream configInputStream = new FileInputStream(new File("./config.properties"))) {
                propCommon.load(configInputStream);
            }
        } catch (Exception e) {
            // After a read failure the properties are null, so every later type-0 lookup throws
            // NullPointerException.
            propCommon = null;
            System.out.println("e2e-mockdata-generator start error, read config error." + e);
        }
    }

    public static String getStringProperty(final Integer type, final String key) {
        // type is unboxed here, so a null type throws NullPointerException.
        if (type == 0) {
            return propCommon.getProperty(key);
        }
        return null;
    }

    public static Integer getIntProperty(final Integer type, final String key) {
        if (type == 0) {
            // A missing key makes parseInt throw NumberFormatException, and getLongProperty
            // behaves the same way.
            return Integer.parseInt(propCommon.getProperty(key));
        }
        return null;
    }

    public static Long getLongProperty(final Integer type, final String key) {
        if (type == 0) {
            return Long.parseLong(propCommon.getProperty(key));
        }
        return null;
    }

    public static Boolean getBooleanProperty(final Integer type, final String key) {
        if (type == 0) {
            // A missing key throws NullPointerException here; any value other than true, ignoring
            // case and surrounding spaces, gives false.
            return propCommon.getProperty(key).toLowerCase().trim().equals("true");
        }
        return null;
    }
}
