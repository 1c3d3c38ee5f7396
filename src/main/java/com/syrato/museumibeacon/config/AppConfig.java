/*
 * Static web-service settings: a fixed host with its HTTPS base URL, plus mutable version,
 * userAgent and gcm_reg values.
 */
package com.syrato.museumibeacon.config;

public class AppConfig {
    public static final String wsHost = "apps.museumguide.example";
    public static final String wsBase = "https://" + wsHost + "/api";
    public static String wsVersion = "v1";

    public static String userAgent = "";
    public static String gcm_reg = null;
}
