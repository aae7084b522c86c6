package com.ralrefen.openlauncher.theme;

import java.io.Serializable;
import java.util.ArrayList;

import app.util.DimenUtils;

/**
 * A category of the theme store's catalogue, as its server sends it (read with Gson): a name and
 * its themes, handed to each list page in its arguments. {@link ThemeDetail} is one theme's own page.
 */
public class ThemeCategory implements Serializable {

    private String name;
    private ArrayList<ThemeItem> list_themes = new ArrayList<>();

    public String getName() {
        return name;
    }

    public ArrayList<ThemeItem> getList_themes() {
        return list_themes;
    }

    /** A theme as the store lists it. */
    public static class ThemeItem implements Serializable {
        private int id;
        private String name;
        private String thumb;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getThumb() {
            return thumb;
        }

        /** The name as a search compares it: lower case, without accents. */
        public String getSearchName() {
            return DimenUtils.normalizeText(name, true, true);
        }
    }

    /** A theme's page: its pack's package, pictures and description. */
    public static class ThemeDetail {
        private String name;
        private String packageName;
        private String desc;
        private String icon;
        private String banner;
        private ArrayList<String> list_thumb = new ArrayList<>();

        public String getName() {
            return name;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getDesc() {
            return desc;
        }

        public String getIcon() {
            return icon;
        }

        public String getBanner() {
            return banner;
        }

        public ArrayList<String> getList_thumb() {
            return list_thumb;
        }
    }
}
