/*
 * Gson model for the lock_clean config. It has one block per feature, and the lock block adds
 * lock_type to the three shared show flags.
 */
package com.lorratec.lock.bean;

/**
 * The lock_clean remote config, as Gson fills it from the whole response.
 */
public class Config {
    public Data data;

    public static class Data {
        public LockConfig lockConfig;
        /**
         * Clean and Wi-Fi share SwitchConfig, so a field added there appears in all three blocks,
         * lock included.
         */
        public SwitchConfig cleanConfig;
        public SwitchConfig wifiConfig;
    }

    public static class SwitchConfig {
        public boolean is_show_inapp_switch;
        public boolean is_show_name;
        public boolean is_show_close;
    }

    public static class LockConfig extends SwitchConfig {
        /**
         * Lock types such as "2,1"; the first digit is the default lock type.
         */
        public String lock_type;
    }
}
