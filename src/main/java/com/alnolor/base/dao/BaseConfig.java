package com.alnolor.base.dao;

import android.content.Context;

import app.util.DimenUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The app's remote configuration: which ad networks are on, the popup timings and the lists of the
 * maker's other apps and tools. Until a configuration is received the defaults below hold: the new
 * ad flow off, both networks allowed, no popup before a minute and nothing to promote.
 */
public class BaseConfig {

    private static ConfigAds configAds;

    private final Config_ads config_ads = new Config_ads();
    private final Thumnail_config thumnail_config = new Thumnail_config();
    private final List<more_apps> more_apps = new ArrayList<>();
    private final List<more_apps> more_tool = new ArrayList<>();

    /** The ad-network flags, shared by every part of the app. */
    public static synchronized ConfigAds GetConfigAds() {
        if (configAds == null) configAds = new ConfigAds();
        return configAds;
    }

    public Config_ads getConfig_ads() {
        return config_ads;
    }

    public Thumnail_config getThumnail_config() {
        return thumnail_config;
    }

    public List<more_apps> getMore_apps() {
        return more_apps;
    }

    public List<more_apps> getMore_tool() {
        return more_tool;
    }

    /** Drops from both lists the apps that are installed already, so only new ones are offered. */
    public void initMoreApps(Context context) {
        removeInstalled(context, more_apps);
        removeInstalled(context, more_tool);
    }

    private static void removeInstalled(Context context, List<more_apps> list) {
        for (Iterator<more_apps> it = list.iterator(); it.hasNext(); ) {
            if (DimenUtils.isAppInstalled(context, it.next().package_name)) it.remove();
        }
    }

    /** Flags: 1 is on, 0 is off. */
    public static class ConfigAds {
        private int ads_new_enable = 0;
        private int ads_admob_enable = 1;
        private int ads_max_enable = 1;

        public int getAds_new_enable() {
            return ads_new_enable;
        }

        public int getAds_admob_enable() {
            return ads_admob_enable;
        }

        public void setAds_admob_enable(int ads_admob_enable) {
            this.ads_admob_enable = ads_admob_enable;
        }

        public int getAds_max_enable() {
            return ads_max_enable;
        }

        public void setAds_max_enable(int ads_max_enable) {
            this.ads_max_enable = ads_max_enable;
        }
    }

    /** Popup timings, in seconds: from the app's start to the first popup, and between popups. */
    public static class Config_ads {
        private long time_start_show_popup_setting_launcher = 60;
        private long offset_time_show_popup_setting_launcher = 60;
        private long time_start_show_popup_themes_launcher = 60;
        private long offset_time_show_popup_themes_launcher = 60;

        public long getTime_start_show_popup_setting_launcher() {
            return time_start_show_popup_setting_launcher;
        }

        public long getOffset_time_show_popup_setting_launcher() {
            return offset_time_show_popup_setting_launcher;
        }

        public long getTime_start_show_popup_themes_launcher() {
            return time_start_show_popup_themes_launcher;
        }

        public long getOffset_time_show_popup_themes_launcher() {
            return offset_time_show_popup_themes_launcher;
        }
    }

    /** The percentage of popups that show one of the maker's apps instead of an ad. */
    public static class Thumnail_config {
        private int random_show_popup_hdv = 0;

        public int getRandom_show_popup_hdv() {
            return random_show_popup_hdv;
        }
    }

    /** One promoted app or tool. */
    public static class more_apps {
        public String package_name;
        public String name;
        public String icon;
    }
}
