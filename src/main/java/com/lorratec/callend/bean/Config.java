/*
 * Holds the call_end config that Gson maps from the server's JSON. The Data show flags go to the
 * settings, and the hour counts drive the forced re-open checks.
 */
package com.lorratec.callend.bean;

/**
 * The call_end remote config, as Gson fills it from the whole response.
 */
public class Config {
    public Data data;

    public static class Data {
        /**
         * Field names must match the JSON keys exactly. A key that is missing or renamed leaves
         * the field at its Java default, false or 0.
         */
        public boolean is_show_inapp_switch;
        public boolean is_show_name;
        public boolean is_show_close;
        public boolean enforce_open;
        /**
         * Hour counts used by AlarmReceiver's forced re-open rules.
         */
        public int pre_close_time_interval;
        public int first_auto_enforce_time;
        public int auto_enforce_time;
    }
}
