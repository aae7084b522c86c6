/*
 * Holds the launcher's persisted settings behind one lazily created shared instance, and reads and
 * writes them through PrefsBase's typed helpers, mostly keyed by string resource ids. Most methods
 * are plain getter/setter pairs over a single key, each with its own default. A few keyed families
 * append an index, a name or a package to a base key. Layout sizes are derived rather than stored:
 * computeCellSize turns the screen width and icon-size percentage into a cell size, and text size,
 * padding and spacing are built from that. Column getters and grid setters swap the home and
 * drawer keys while Home.instance reports orientation 2, and several counters and one-shot flags
 * write on every read, so call order changes their answers.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.format.DateFormat;

import androidx.core.content.ContextCompat;

import com.ralrefen.openlauncher.Application;
import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.activity.Home;
import com.ralrefen.openlauncher.theme.IconPackManager;

import java.util.ArrayList;
import java.util.List;

import app.ads.AdsManager;
import app.model.AppCategory;
import app.prefs.PrefsBase;

public class AppPreferences extends PrefsBase {

    /**
     * Filled by getInstance on its first call. Because it is static and public, every caller
     * shares this object, including its in-memory skipRead field, for the life of the process.
     */
    public static AppPreferences instance;

    /**
     * Never persisted. When true, the next consumeSkipFlag returns false and resets this field
     * without reading or clearing the stored flag. It starts false for each new instance.
     */
    public boolean skipRead = false;

    /**
     * Private, so instances come only through getInstance, which passes the Application object as
     * the context.
     */
    private AppPreferences(Context context) {
        super(context);
    }

    /**
     * Creates the instance on the first call with Application.getInstance() as its context. Later
     * calls return that same object.
     */
    public static AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences(Application.getInstance());
        }
        return instance;
    }

    public void incrementWelcomeCount() {
        // Read-modify-write with 0 for an absent count, so the first call stores 1. hasFewWelcomes
        // stays true until two calls have been made.
        putInt(R.string.pref_welcome_count, getInt(R.string.pref_welcome_count, 0) + 1);
    }

    public void incrementHintCount() {
        // Same pattern as the welcome count. hasFewHints reads it back and stays true until two
        // calls have been made.
        putInt(R.string.pref_hint_count, getInt(R.string.pref_hint_count, 0) + 1);
    }

    /**
     * A stored colour wins in both modes, and isDarkMode picks only the default: white when dark,
     * black when light. One key serves both modes, so a colour set while dark is still used after
     * switching to light.
     */
    public int getPrimaryTextColor() {
        if (isDarkMode()) return getInt(R.string.pref_primary_text_color, Color.WHITE);
        return getInt(R.string.pref_primary_text_color, Color.BLACK);
    }

    public int getSecondaryTextColor() {
        // Same rule as getPrimaryTextColor, but the defaults come from the secondary_text_dark and
        // secondary_text_light colour resources, resolved with the stored context.
        if (isDarkMode()) return getInt(R.string.pref_secondary_text_color, ContextCompat.getColor(context, R.color.secondary_text_dark));
        return getInt(R.string.pref_secondary_text_color, ContextCompat.getColor(context, R.color.secondary_text_light));
    }

    public int getIconTintColor() {
        // Same stored-wins rule: white or black only when no tint has been saved, for example
        // after clearThemeColors removed it.
        if (isDarkMode()) return getInt(R.string.pref_icon_tint_color, Color.WHITE);
        return getInt(R.string.pref_icon_tint_color, Color.BLACK);
    }

    public void incrementPromptOne() {
        // Counted for hasFewPromptOne, which stays true until three calls have been made.
        // incrementPromptTwo feeds hasFewPromptTwo the same way.
        putInt(R.string.pref_prompt_one_count, getInt(R.string.pref_prompt_one_count, 0) + 1);
    }

    public void incrementPromptTwo() {
        putInt(R.string.pref_prompt_two_count, getInt(R.string.pref_prompt_two_count, 0) + 1);
    }

    public void incrementCounter870() {
        // Builds on getCounter870, whose default is 0, so from an absent key it stores 1.
        putInt(R.string.pref_counter_870, getCounter870() + 1);
    }

    public void clearThemeColors() {
        // Removing the keys, rather than writing a colour, lets getIconTintColor and
        // getPrimaryTextColor fall back to their dark-mode defaults. Each removal is committed
        // with its own apply.
        prefs.edit().remove(getKey(R.string.pref_icon_tint_color)).apply();
        prefs.edit().remove(getKey(R.string.pref_primary_text_color)).apply();
    }

    public int consumeCounter869(boolean increment) {
        // Returns the value from before any increment. With 4 stored, consumeCounter869(true)
        // returns 4 and stores 5, while consumeCounter869(false) returns 4 and writes nothing. An
        // absent key counts as 0.
        int counter = getInt(R.string.pref_counter_869, 0);
        if (increment) putInt(R.string.pref_counter_869, counter + 1);
        return counter;
    }

    public void clearFlag867() {
        putBoolean(R.string.pref_flag_867, false);
    }

    public boolean isDarkMode() {
        int mode = getDarkModeSetting();
        // mode 2 follows the system night mode
        if (mode == 2) {
            // AdsManager.getInstance() serves as the Context whose current configuration is
            // checked. Masking uiMode keeps only the night bits.
            int currentMode = AdsManager.getInstance().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            if (currentMode == Configuration.UI_MODE_NIGHT_NO) return false;
            else if (currentMode == Configuration.UI_MODE_NIGHT_YES) return true;
        }
        // Reached for modes 0 and 1, and for mode 2 when the night bits are neither NO nor YES. In
        // that case mode == 1 is false, so an undefined system night mode reads as light. Any
        // stored value other than 1 and 2 also reads as light.
        return mode == 1;
    }

    public void setHomeGridSize(int i) {
        // The key depends on Home.instance at call time. With an existing Home whose orientation
        // is 2, the value goes to the drawer-columns key; otherwise it goes to the home-columns
        // key. getHomeColumns applies the same swap, so in either orientation it reads back what
        // this wrote.
        Home desktop = Home.instance;
        if (desktop != null && desktop.orientation == 2) {
            putInt(R.string.pref_drawer_columns, i);
        } else {
            putInt(R.string.pref_home_columns, i);
        }
    }

    public boolean consumeSkipFlag() {
        // skipRead suppresses exactly one call. This call returns false and leaves the stored flag
        // intact for the following call.
        if (skipRead) {
            skipRead = false;
            return false;
        }
        // One-shot: the first read after install sees the default true and stores false, so every
        // later read returns false until something writes true again.
        boolean result = getBoolean(R.string.pref_skip_flag, true);
        putBoolean(R.string.pref_skip_flag, false);
        return result;
    }

    public boolean isSpecialIconMode() {
        // Mode 1, which is also the default when nothing is stored, and mode 9 return true. Every
        // other stored value returns false.
        int mode = getInt(R.string.pref_icon_mode, 1);
        return mode == 1 || mode == 9;
    }

    public int getGestureAction(int gesture) {
        // The key is the gesture-action base string with the gesture number appended, so gesture 3
        // reads base + "3". Gesture 0 defaults to action 1 and every other gesture to action 0.
        // getGestureActionLabel turns the number into text.
        if (gesture == 0) return getIntByKey(context.getString(R.string.pref_gesture_action) + gesture, 1);
        return getIntByKey(context.getString(R.string.pref_gesture_action) + gesture, 0);
    }

    public boolean shouldShowHintA() {
        // Counts every call, including those that return false. The first three calls see 0, 1 and
        // 2 and return true, the fourth sees 3 and returns false, and the count keeps rising
        // afterwards.
        int count = getInt(R.string.pref_hint_a_count, 0);
        putInt(R.string.pref_hint_a_count, count + 1);
        return count < 3;
    }

    public boolean shouldShowHintB() {
        // Same as shouldShowHintA with a limit of two: the first two calls return true and every
        // later call returns false.
        int count = getInt(R.string.pref_hint_b_count, 0);
        putInt(R.string.pref_hint_b_count, count + 1);
        return count < 2;
    }

    public void setDrawerGridSize(int i) {
        Home desktop = Home.instance;
        // Mirror of setHomeGridSize: with orientation 2 the value goes to the home-columns key,
        // which getDrawerColumns reads in that orientation.
        if (desktop != null && desktop.orientation == 2) {
            putInt(R.string.pref_home_columns, i);
        } else {
            putInt(R.string.pref_drawer_columns, i);
        }
    }

    public int getHomeColumns() {
        Home desktop = Home.instance;
        // With orientation 2 this reads the drawer key, default 6. Otherwise it reads the home
        // key, whose default is the default_columns integer resource. getSidePadding divides by
        // this value.
        if (desktop != null && desktop.orientation == 2) {
            return getInt(R.string.pref_drawer_columns, 6);
        }
        return getInt(R.string.pref_home_columns, AdsManager.getInstance().getResources().getInteger(R.integer.default_columns));
    }

    public int getDrawerColumns() {
        Home desktop = Home.instance;
        // Mirror of getHomeColumns: in orientation 2 the drawer count comes from the home key and
        // its resource default.
        if (desktop != null && desktop.orientation == 2) {
            return getInt(R.string.pref_home_columns, AdsManager.getInstance().getResources().getInteger(R.integer.default_columns));
        }
        return getInt(R.string.pref_drawer_columns, 6);
    }

    public boolean hasFewWelcomes() {
        // True until incrementWelcomeCount has run twice.
        return getInt(R.string.pref_welcome_count, 0) < 2;
    }

    public boolean hasFewPromptOne() {
        return getInt(R.string.pref_prompt_one_count, 0) < 3;
    }

    public int getCellSizeOr(int i) {
        // Same key as getStoredCellSize and setStoredCellSize, but the caller supplies the
        // default. It does not affect getCellSize, which is computed.
        return getInt(R.string.pref_cell_size, i);
    }

    public boolean hasFewPromptTwo() {
        return getInt(R.string.pref_prompt_two_count, 0) < 3;
    }

    public String getLabelString(int index) {
        // Indexed family: the key is the label base string plus the index, so index 2 reads base +
        // "2". setLabelString writes the same key, and an unset index gives "".
        return getStringByKey(context.getString(R.string.pref_label_string) + index, "");
    }

    public int getSavedValue777() {
        int value = getInt(R.string.pref_saved_value_777, -1);
        // Only 0 and 1 pass through. An absent key, which defaults to -1, and any other stored
        // number both return -1, so callers see exactly three outcomes.
        if (value == 0 || value == 1) return value;
        return -1;
    }

    public long getSavedTimestamp() {
        return getLong(R.string.pref_saved_timestamp, 0L);
    }

    public boolean isWallpaperDark() {
        // When IconPackManager reports a custom icon pack whose theme config sets dark_wallpaper,
        // the pack's dark_wallpaper_value decides and the stored choice is ignored. Otherwise the
        // stored flag applies, defaulting to true.
        if (IconPackManager.get().customIconPack() && IconPackManager.get().themeConfig.darkLight.dark_wallpaper)
            return IconPackManager.get().themeConfig.darkLight.dark_wallpaper_value;
        return getBoolean(R.string.pref_wallpaper_dark, true);
    }

    public boolean consumeKeyedFlag(int i) {
        // Per-index one-shot: the key is the base string plus i. Each i returns true on its first
        // call, because that is the default, then stores false so later calls with that i return
        // false. Different i values are tracked separately.
        boolean result = getBooleanByKey(AdsManager.getInstance().getString(R.string.pref_keyed_flag) + i, true);
        putBooleanByKey(AdsManager.getInstance().getString(R.string.pref_keyed_flag) + i, false);
        return result;
    }

    public void setSavedValue719(int i) {
        putInt(R.string.pref_saved_int_719, i);
    }

    public boolean hasNamedFlag(String name) {
        // The key is the base string plus the given name, defaulting to true. clearNamedFlag
        // writes false to the same key.
        return getBooleanByKey(AdsManager.getInstance().getString(R.string.pref_named_flag) + name, true);
    }

    public String getStringValue812(int i) {
        // Indexed like the label strings: base + i, with "" for an index never written by
        // setStringValue812.
        return getStringByKey(context.getString(R.string.pref_string_value_812) + i, "");
    }

    public void clearNamedFlag(String name) {
        putBooleanByKey(AdsManager.getInstance().getString(R.string.pref_named_flag) + name, false);
    }

    public void setStringValue812(int i, String s) {
        putStringByKey(context.getString(R.string.pref_string_value_812) + i, s);
    }

    public int getSavedInt759() {
        // Default 1, which incrementCounter759 builds on.
        return getInt(R.string.pref_counter_759, 1);
    }

    public String getStringValue786() {
        return getString(R.string.pref_string_value_786, "");
    }

    public String getStringValue717() {
        return getString(R.string.pref_string_value_717, "");
    }

    public int getSavedInt814() {
        return getInt(R.string.pref_saved_int_814, 0);
    }

    public int getSavedInt815() {
        return getInt(R.string.pref_saved_int_815, 400);
    }

    public int getSavedInt704() {
        return getInt(R.string.pref_saved_int_704, -1);
    }

    public int getStoredCellSize() {
        // Reads the stored cell size, defaulting to the default_cell_size integer resource.
        // getCellSize never reads this key, because it computes the size from the screen width.
        return getInt(R.string.pref_cell_size, AdsManager.getInstance().getResources().getInteger(R.integer.default_cell_size));
    }

    public float getScale807() {
        return getFloat(R.string.pref_scale_807, 100.0F);
    }

    public boolean isCompatEnabled() {
        // Not backed by any key, so it returns true whatever has been stored.
        return true;
    }

    public int getSavedInt805() {
        return getInt(R.string.pref_saved_int_805, 0);
    }

    public float getIconTextSize() {
        // Adds the icon_text_size_extra dimension, in pixels as getDimension returns it, to
        // getTextSize. With a 27 px text size, the result is 27 px plus that extra.
        return getTextSize() + AdsManager.getInstance().getResources().getDimension(R.dimen.icon_text_size_extra);
    }

    public boolean isFlag867Enabled() {
        return getBoolean(R.string.pref_flag_867, true);
    }

    public boolean isSearchShowMore() {
        // The default comes from a bool resource, resolved through the Application object, and is
        // used only while nothing is stored.
        return getBoolean(R.string.pref_search_show_more, Application.getInstance().getResources().getBoolean(R.bool.default_search_show_more));
    }

    public boolean isFirstRun() {
        return getBoolean(R.string.pref_first_run, true);
    }

    public float getScale813() {
        return getFloat(R.string.pref_scale_813, 100.0F);
    }

    public boolean isFlag831() {
        return getBoolean(R.string.pref_flag_831, true);
    }

    public int getSavedInt823() {
        return getInt(R.string.pref_saved_int_823, 1);
    }

    public boolean isFlag790() {
        return getBoolean(R.string.pref_flag_790, false);
    }

    public int getCounter870() {
        return getInt(R.string.pref_counter_870, 0);
    }

    public boolean isFlag861() {
        return getBoolean(R.string.pref_flag_861, false);
    }

    public int getSavedInt802() {
        return getInt(R.string.pref_saved_int_802, 0);
    }

    public int getSavedInt762() {
        return getInt(R.string.pref_saved_int_762, 0);
    }

    /** Whether the control centre shows the battery percentage. */
    public boolean isBatteryPercentShown() {
        return getBoolean(R.string.pref_feature_enabled, true);
    }

    public void setBatteryPercentShown(boolean b) {
        putBoolean(R.string.pref_feature_enabled, b);
    }

    /**
     * The percentage set on the other-settings screen, 0 to 100, by which computeCellSize scales
     * the home cells.
     */
    public int getPercentage() {
        return getIconSizePercent();
    }

    public void setPercentage(int i) {
        // Writes the key behind setIconSizePercent, so computeCellSize and every size built on it
        // change on their next call. The value is stored as given.
        setIconSizePercent(i);
    }

    public boolean isMiscOption() {
        return getBoolean(R.string.pref_misc_option, false);
    }

    public void setMiscOption(boolean b) {
        putBoolean(R.string.pref_misc_option, b);
    }

    public boolean isExtraOption() {
        return getBoolean(R.string.pref_extra_option, false);
    }

    public void setExtraOption(boolean b) {
        putBoolean(R.string.pref_extra_option, b);
    }

    /** Marks that a setting changed since the launcher last drew with them. */
    public void setSettingsChanged(boolean b) {
        putBoolean(R.string.pref_settings_changed, b);
    }

    public boolean isFlag705() {
        return getBoolean(R.string.pref_flag_705, false);
    }

    public boolean isFlag781() {
        return getBoolean(R.string.pref_flag_781, true);
    }

    public void clearFlag866() {
        putBoolean(R.string.pref_flag_866, false);
    }

    public void incrementCounter759() {
        // Builds on getSavedInt759, whose default is 1, so the first call on an absent key stores
        // 2.
        putInt(R.string.pref_counter_759, getSavedInt759() + 1);
    }

    public void setFlag763(boolean b) {
        putBoolean(R.string.pref_flag_763, b);
    }

    public void setPrimaryTextColor(int i) {
        putInt(R.string.pref_primary_text_color, i);
    }

    public void setSavedValue805(int i) {
        putInt(R.string.pref_saved_int_805, i);
    }

    public void setHomePackageName(String s) {
        putString(R.string.pref_home_package, s);
    }

    public void setStringValue717(String s) {
        putString(R.string.pref_string_value_717, s);
    }

    public void setFlag824(boolean b) {
        putBoolean(R.string.pref_flag_824, b);
    }

    public void clearFirstRun() {
        putBoolean(R.string.pref_first_run, false);
    }

    public void setFlag705(boolean b) {
        putBoolean(R.string.pref_flag_705, b);
    }

    public int getSavedInt720() {
        // Defaults to the default_color_720 colour resource when nothing is stored.
        return getInt(R.string.pref_saved_int_720, ContextCompat.getColor(context, R.color.default_color_720));
    }

    public void setFlag850(boolean b) {
        putBoolean(R.string.pref_flag_850, b);
    }

    public void setFlag831(boolean b) {
        putBoolean(R.string.pref_flag_831, b);
    }

    public void setFlag790(boolean b) {
        putBoolean(R.string.pref_flag_790, b);
    }

    public float getTextSize() {
        // 20% of getCellSize scaled by the theme's home text_size percentage. With a 135 px cell
        // and text_size 100: 135 × 0.2 × 1.0 = 27 px. With text_size 80 it is 21.6 px. Because it
        // reads IconPackManager's theme config, the result changes with the theme.
        return getCellSize() * 0.2F * (IconPackManager.get().themeConfig.home.text_size / 100.0F);
    }

    public boolean isFlag761() {
        return getBoolean(R.string.pref_flag_761, true);
    }

    public void setFlag784(boolean b) {
        putBoolean(R.string.pref_flag_784, b);
    }

    public int getAccentColor() {
        // Not stored: it resolves the accent colour resource on every call, with
        // AdsManager.getInstance() as the Context.
        return ContextCompat.getColor(AdsManager.getInstance(), R.color.accent);
    }

    public boolean consumeFlag849() {
        // One-shot like consumeSkipFlag, but without the skipRead bypass: true on the first call,
        // then false once it has stored false.
        boolean result = getBoolean(R.string.pref_flag_849, true);
        putBoolean(R.string.pref_flag_849, false);
        return result;
    }

    public int getSpacing() {
        // Five sixths of getInnerPadding, multiplied before the integer division. A padding of 54
        // gives 270 / 6 = 45, and 55 gives 275 / 6 = 45 as well.
        return getInnerPadding() * 5 / 6;
    }

    public void setFlag811(boolean b) {
        putBoolean(R.string.pref_flag_811, b);
    }

    public void setFlag761(boolean b) {
        putBoolean(R.string.pref_flag_761, b);
    }

    public void setFlag799(boolean b) {
        putBoolean(R.string.pref_flag_799, b);
    }

    public int getSidePadding() {
        // Splits the width left after the cells over columns + 1 gaps, then halves it. With a
        // width of 1080 and 4 columns of 135: (1080 − 540) / 5 / 2 = 54. It uses getHomeColumns,
        // so it follows the orientation swap. If the cells are wider than the screen, the result
        // is negative.
        return (AdsManager.getInstance().getScreenWidth() - getHomeColumns() * getCellSize()) / (getHomeColumns() + 1) / 2;
    }

    public int getSavedInt801() {
        return getInt(R.string.pref_saved_int_801, -1);
    }

    public boolean isFlag788() {
        return getBoolean(R.string.pref_flag_788, false);
    }

    @SuppressLint("ApplySharedPref")
    public void persistFlag788(boolean b) {
        // commit writes synchronously and returns only after the write, unlike apply, which is why
        // the lint warning is suppressed.
        prefs.edit().putBoolean(context.getString(R.string.pref_flag_788), b).commit();
    }

    public void setStringValue786(String s) {
        putString(R.string.pref_string_value_786, s);
    }

    public void setFlag771(boolean b) {
        putBoolean(R.string.pref_flag_771, b);
    }

    public long getLongValue838(long index) {
        // The key is the base string plus the index in decimal. setLongValue838 takes an int, but
        // both produce the same text, so index 5 maps to one key either way. An unset index
        // returns -1.
        return getLongByKey(AdsManager.getInstance().getString(R.string.pref_long_value_838) + index, -1L);
    }

    public void setGestureAction(int gesture, int action) {
        putIntByKey(context.getString(R.string.pref_gesture_action) + gesture, action);
    }

    public void setLabelString(int index, String s) {
        putStringByKey(context.getString(R.string.pref_label_string) + index, s);
    }

    public int getSavedInt806() {
        return getInt(R.string.pref_saved_int_806, 0);
    }

    public boolean isFlag730() {
        return getBoolean(R.string.pref_flag_730, true);
    }

    public boolean isFlag773() {
        return getBoolean(R.string.pref_flag_773, false);
    }

    public boolean isFlag824() {
        return getBoolean(R.string.pref_flag_824, false);
    }

    public boolean isFlag724() {
        return getBoolean(R.string.pref_flag_724, false);
    }

    public String getHomePackageName() {
        // Without a stored value, this defaults to the package name of the Context returned by
        // AdsManager.getInstance().
        return getString(R.string.pref_home_package, AdsManager.getInstance().getPackageName());
    }

    public String getStringValue837(int p) {
        return getStringByKey(AdsManager.getInstance().getString(R.string.pref_string_value_837) + p, "");
    }

    public int getSavedInt829() {
        return getInt(R.string.pref_saved_int_829, 0);
    }

    public boolean is24HourFormat() {
        // Without a stored choice, follows the system 24-hour setting. set24HourFormat writes this same
        // key.
        return getBoolean(R.string.pref_24_hour_format, DateFormat.is24HourFormat(Application.getInstance()));
    }

    public void setStringValue837(int p, String s) {
        putStringByKey(AdsManager.getInstance().getString(R.string.pref_string_value_837) + p, s);
    }

    public boolean isFlag842() {
        return getBoolean(R.string.pref_flag_842, true);
    }

    public void setLongValue838(int p, long l) {
        putLongByKey(AdsManager.getInstance().getString(R.string.pref_long_value_838) + p, l);
    }

    public boolean isFlag754() {
        return getBoolean(R.string.pref_flag_754, true);
    }

    public void setFlag754(boolean b) {
        putBoolean(R.string.pref_flag_754, b);
    }

    public int computeCellSize() {
        // Screen width divided by the default_columns resource, halved, then scaled by
        // getIconSizePercent. Integer division runs left to right, so it truncates before scaling.
        // If default_columns is 4, a width of 1080 at 100% gives 1080 / 4 = 270, / 2 = 135, × 100
        // = 13500, / 100 = 135. At 85% it gives 135 × 85 = 11475, / 100 = 114.
        return AdsManager.getInstance().getScreenWidth() / AdsManager.getInstance().getResources().getInteger(R.integer.default_columns) / 2 * getIconSizePercent() / 100;
    }

    public void setSavedValue704(int i) {
        putInt(R.string.pref_saved_int_704, i);
    }

    public void setSavedValue777(int i) {
        putInt(R.string.pref_saved_value_777, i);
    }

    public void setSavedTimestamp(long l) {
        putLong(R.string.pref_saved_timestamp, l);
    }

    public void setFlag752(boolean b) {
        putBoolean(R.string.pref_flag_752, b);
    }

    public boolean isFlag757() {
        return getBoolean(R.string.pref_flag_757, true);
    }

    public void setFlag757(boolean b) {
        putBoolean(R.string.pref_flag_757, b);
    }

    public void setIconSizePercent(int i) {
        putInt(R.string.pref_icon_size_percent, i);
    }

    public void setFlag856(boolean b) {
        putBoolean(R.string.pref_flag_856, b);
    }

    public int getIconMode() {
        return getInt(R.string.pref_icon_mode, 1);
    }

    public boolean isFlag753() {
        return getBoolean(R.string.pref_flag_753, true);
    }

    public void setControlCenterEnabled(boolean b) {
        putBoolean(R.string.pref_control_center_enabled, b);
    }

    public int getDarkModeSetting() {
        // The default 2 is the follow-system case handled by isDarkMode.
        return getInt(R.string.pref_dark_mode, 2);
    }

    public boolean isFlag827() {
        return getBoolean(R.string.pref_flag_827, false);
    }

    public void setFlag816(boolean b) {
        putBoolean(R.string.pref_flag_816, b);
    }

    public void setFlag724(boolean b) {
        putBoolean(R.string.pref_flag_724, b);
    }

    public void setSavedValue826(int i) {
        putInt(R.string.pref_saved_int_826, i);
    }

    public void setIconMode(int i) {
        putInt(R.string.pref_icon_mode, i);
    }

    public void setFlag728(boolean b) {
        putBoolean(R.string.pref_flag_728, b);
    }

    public void setIconTintColor(int i) {
        putInt(R.string.pref_icon_tint_color, i);
    }

    public void setFlag751(boolean b) {
        putBoolean(R.string.pref_flag_751, b);
    }

    public void setSecondaryTextColor(int i) {
        putInt(R.string.pref_secondary_text_color, i);
    }

    public boolean isFlag750() {
        return getBoolean(R.string.pref_flag_750, true);
    }

    public boolean isFlag751() {
        return getBoolean(R.string.pref_flag_751, true);
    }

    public void setFlag845(boolean b) {
        putBoolean(R.string.pref_flag_845, b);
    }

    public int getSavedInt792() {
        return getInt(R.string.pref_saved_int_792, 0);
    }

    public boolean isFlag748() {
        return getBoolean(R.string.pref_flag_748, true);
    }

    public void setSavedValue792(int i) {
        putInt(R.string.pref_saved_int_792, i);
    }

    public void setSavedValue806(int i) {
        putInt(R.string.pref_saved_int_806, i);
    }

    public void setFlag730(boolean b) {
        putBoolean(R.string.pref_flag_730, b);
    }

    public boolean isControlCenterEnabled() {
        return getBoolean(R.string.pref_control_center_enabled, true);
    }

    public int getSearchTextColor() {
        return getInt(R.string.pref_search_text_color, -1);
    }

    public void setFlag750(boolean b) {
        putBoolean(R.string.pref_flag_750, b);
    }

    public String getGestureActionLabel(int gesture) {
        // Action numbers 0 to 9 map to string resources. Any other stored number returns "", so
        // callers get an empty label for it.
        switch (getGestureAction(gesture)) {
            case 0:
                return Application.getInstance().getString(R.string.gesture_none);
            case 1:
                return Application.getInstance().getString(R.string.gesture_touch_panel);
            case 2:
                return Application.getInstance().getString(R.string.gesture_home);
            case 3:
                return Application.getInstance().getString(R.string.gesture_back);
            case 4:
                return Application.getInstance().getString(R.string.gesture_recents);
            case 5:
                return Application.getInstance().getString(R.string.gesture_notifications);
            case 6:
                return Application.getInstance().getString(R.string.gesture_control_center);
            case 7:
                return Application.getInstance().getString(R.string.gesture_power_menu);
            case 8:
                return Application.getInstance().getString(R.string.gesture_record_screen);
            case 9:
                return Application.getInstance().getString(R.string.gesture_lock_screen);
            default:
                return "";
        }
    }

    // falls back to the first entry when the stored index is out of range
    public int getPageTransition() {
        int index = 0;
        int saved = getInt(R.string.pref_page_transition, 0);
        if (saved >= AppRegistry.pageTransformers.length) {
            // Writes 0 back as well as returning it, so the out-of-range index does not stay in
            // storage for later reads.
            setPageTransition(0);
        } else {
            index = saved;
        }
        return index;
    }

    public void setPageTransition(int i) {
        putInt(R.string.pref_page_transition, i);
    }

    public void setSavedValue762(int i) {
        putInt(R.string.pref_saved_int_762, i);
    }

    public int getCellSize() {
        // Delegates on every call, so cell-based sizes follow the current percentage and screen
        // width with nothing cached.
        return computeCellSize();
    }

    public void setFlag861(boolean b) {
        putBoolean(R.string.pref_flag_861, b);
    }

    public void setFlag781(boolean b) {
        putBoolean(R.string.pref_flag_781, b);
    }

    public int getInnerPadding() {
        // Like getSidePadding, but it uses the default_columns resource and computeCellSize rather
        // than the current column count. With the same numbers it also gives 54 px. getSpacing
        // derives from this value.
        return (AdsManager.getInstance().getScreenWidth() - AdsManager.getInstance().getResources().getInteger(R.integer.default_columns) * computeCellSize())
                / (AdsManager.getInstance().getResources().getInteger(R.integer.default_columns) + 1) / 2;
    }

    public void setFlag767(boolean b) {
        putBoolean(R.string.pref_flag_767, b);
    }

    public boolean isFlag767() {
        return getBoolean(R.string.pref_flag_767, false);
    }

    public boolean hasFewHints() {
        return getInt(R.string.pref_hint_count, 0) < 2;
    }

    public void setSavedValue863(int i) {
        putInt(R.string.pref_saved_int_863, i);
    }

    public int getIconSizePercent() {
        // The default comes from the default_icon_size_percent integer resource while nothing is
        // stored.
        return getInt(R.string.pref_icon_size_percent, AdsManager.getInstance().getResources().getInteger(R.integer.default_icon_size_percent));
    }

    public void setFlag808(boolean b) {
        putBoolean(R.string.pref_flag_808, b);
    }

    public boolean isFlag808() {
        return getBoolean(R.string.pref_flag_808, true);
    }

    public void setCounter870(int i) {
        putInt(R.string.pref_counter_870, i);
    }

    public void setDarkModeSetting(int i) {
        putInt(R.string.pref_dark_mode, i);
    }

    public void setDarkMode(boolean b) {
        // Stores 1 or 0, which leaves follow-system mode. Restoring it needs setDarkModeSetting(2).
        setDarkModeSetting(b ? 1 : 0);
    }

    public void setSavedValue801(int i) {
        putInt(R.string.pref_saved_int_801, i);
    }

    public void setSavedValue802(int i) {
        putInt(R.string.pref_saved_int_802, i);
    }

    public int getSavedInt719() {
        return getInt(R.string.pref_saved_int_719, 0);
    }

    public void setWallpaperDark(boolean b) {
        putBoolean(R.string.pref_wallpaper_dark, b);
    }

    public void setFlag729(boolean b) {
        putBoolean(R.string.pref_flag_729, b);
    }

    public boolean isFlag729() {
        return getBoolean(R.string.pref_flag_729, true);
    }

    public int getScaledCellSize() {
        // 93% of getCellSize, truncated toward zero by the cast: 135 × 0.93 = 125.55, giving 125.
        return (int) (getCellSize() * 0.93F);
    }

    public boolean isFlag850() {
        return getBoolean(R.string.pref_flag_850, true);
    }

    public boolean isFlag728() {
        return getBoolean(R.string.pref_flag_728, true);
    }

    public void setSavedValue814(int i) {
        putInt(R.string.pref_saved_int_814, i);
    }

    public void setStoredCellSize(int i) {
        putInt(R.string.pref_cell_size, i);
    }

    public void setSavedValue815(int i) {
        putInt(R.string.pref_saved_int_815, i);
    }

    public boolean isFlag784() {
        return getBoolean(R.string.pref_flag_784, false);
    }

    public boolean isFlag811() {
        return getBoolean(R.string.pref_flag_811, true);
    }

    public void setFlag737(boolean b) {
        putBoolean(R.string.pref_flag_737, b);
    }

    public boolean isFlag763() {
        return getBoolean(R.string.pref_flag_763, true);
    }

    public void setFlag748(boolean b) {
        putBoolean(R.string.pref_flag_748, b);
    }

    public boolean isFlag816() {
        return getBoolean(R.string.pref_flag_816, true);
    }

    public void setFlag753(boolean b) {
        putBoolean(R.string.pref_flag_753, b);
    }

    public void setFlag842(boolean b) {
        putBoolean(R.string.pref_flag_842, b);
    }

    public int getSavedInt791() {
        return getInt(R.string.pref_saved_int_791, 0);
    }

    public void setSavedValue791(int i) {
        putInt(R.string.pref_saved_int_791, i);
    }

    public void setFlag854(boolean b) {
        putBoolean(R.string.pref_flag_854, b);
    }

    public boolean isFlag854() {
        return getBoolean(R.string.pref_flag_854, true);
    }

    public void setFlag843(boolean b) {
        putBoolean(R.string.pref_flag_843, b);
    }

    public boolean isFlag843() {
        return getBoolean(R.string.pref_flag_843, false);
    }

    public boolean isFlag856() {
        return getBoolean(R.string.pref_flag_856, true);
    }

    public boolean isFlag752() {
        return getBoolean(R.string.pref_flag_752, true);
    }

    public boolean isFlag845() {
        return getBoolean(R.string.pref_flag_845, true);
    }

    public void set24HourFormat(boolean b) {
        putBoolean(R.string.pref_24_hour_format, b);
    }

    public void setSearchTextColor(int i) {
        putInt(R.string.pref_search_text_color, i);
    }

    public boolean isFlag866() {
        return getBoolean(R.string.pref_flag_866, true);
    }

    public boolean isFlag771() {
        return getBoolean(R.string.pref_flag_771, true);
    }

    public void setSavedValue823(int i) {
        putInt(R.string.pref_saved_int_823, i);
    }

    public void setFlag773(boolean b) {
        putBoolean(R.string.pref_flag_773, b);
    }

    public void setFlag756(boolean b) {
        putBoolean(R.string.pref_flag_756, b);
    }

    public boolean isFlag756() {
        return getBoolean(R.string.pref_flag_756, true);
    }

    public int getSavedInt826() {
        return getInt(R.string.pref_saved_int_826, 60);
    }

    public void setFlag827(boolean b) {
        putBoolean(R.string.pref_flag_827, b);
    }

    public void setSavedValue829(int i) {
        putInt(R.string.pref_saved_int_829, i);
    }

    /** Whether the theme picker previews themes full screen. */
    public boolean isFullscreenPreview() {
        return getBoolean(R.string.pref_fullscreen_preview, false);
    }

    public void setFullscreenPreview(boolean b) {
        putBoolean(R.string.pref_fullscreen_preview, b);
    }

    /** Set when a theme was applied from the settings, so the home screen redraws with it. */
    public void setThemeChanged(boolean b) {
        putBoolean(R.string.pref_theme_changed, b);
    }

    /** Set when the theme store put the launcher's own theme back in place of a pack. */
    public void setThemeReset(boolean b) {
        putBoolean(R.string.pref_theme_reset, b);
    }

    /** The built-in theme style: 0 (green) or 1 (blue). */
    public void setThemeStyle(int style) {
        putInt(R.string.pref_theme_style, style);
    }

    /** The parts of a theme pack last applied, as IconPackManager writes them. */
    public String getThemeApplyConfig(String packageName) {
        return getStringByKey(getKey(R.string.pref_theme_apply_config) + packageName, "");
    }

    public void setThemeApplyConfig(String packageName, String config) {
        putStringByKey(getKey(R.string.pref_theme_apply_config) + packageName, config);
    }

    public boolean isUsingIconBack() {
        return getBoolean(R.string.pref_using_icon_back, true);
    }

    public void setUsingIconBack(boolean b) {
        putBoolean(R.string.pref_using_icon_back, b);
    }

    /** Whether a screen recording also records the microphone. */
    public boolean isRecordAudio() {
        return getBoolean(R.string.pref_record_audio, false);
    }

    public void setRecordAudio(boolean b) {
        putBoolean(R.string.pref_record_audio, b);
    }

    /**
     * The Wallpapers.images index last set on the lock screen alone, or -1 once lock and home were
     * set together.
     */
    public void setLockWallpaperPosition(int position) {
        putInt(R.string.pref_lock_wallpaper_position, position);
    }

    /** Whether the notification centre can be pulled down. */
    public boolean isNotificationCenterEnabled() {
        return getBoolean(R.string.pref_notification_center_enabled, true);
    }

    /** Whether the side handle that opens the control centre is drawn. */
    public boolean isCcExtEnabled() {
        return getBoolean(R.string.pref_cc_ext_enabled, true);
    }

    /** Whether that handle stays visible over full-screen apps too. */
    public boolean isCcExtAlwaysVisible() {
        return getBoolean(R.string.pref_cc_ext_always_visible, false);
    }

    /** Whether the accessibility service draws its top strip. */
    public boolean isCenterExtAccEnabled() {
        return getBoolean(R.string.pref_center_ext_acc_enabled, false);
    }

    public void setCenterExtAccEnabled(boolean b) {
        putBoolean(R.string.pref_center_ext_acc_enabled, b);
    }

    /** Whether the top strip has not been used yet (its help shows). */
    public boolean isFirstCenterExt() {
        return getBoolean(R.string.pref_first_center_ext, true);
    }

    /** Whether the top strip's help may show. */
    public boolean isShowHelpCenterExt() {
        return getBoolean(R.string.pref_show_help_center_ext, true);
    }

    /** Whether the home bar is drawn at the bottom of the screen. */
    public boolean isHomeBarEnabled() {
        return getBoolean(R.string.pref_home_bar_enabled, false);
    }

    public void setHomeBarEnabled(boolean b) {
        putBoolean(R.string.pref_home_bar_enabled, b);
    }

    /** Whether the home bar has not been shown yet. */
    public boolean isHomeBarFirstShow() {
        return getBoolean(R.string.pref_home_bar_first_show, true);
    }

    /** Whether the launcher's lock screen shows when the screen turns on. */
    public boolean isLockScreenEnabled() {
        return getBoolean(R.string.pref_lock_screen_enabled, false);
    }

    public void setLockEnabled(boolean b) {
        putBoolean(R.string.pref_lock_screen_enabled, b);
    }

    /** The lock screen's PIN or pattern (the pattern as its dots' ids in order). */
    public void setLockPassword(String password) {
        putString(R.string.pref_lock_password, password);
    }

    public String getLockPassword() {
        return getString(R.string.pref_lock_password, "");
    }

    /** How the lock screen is unlocked: 0 a PIN, 1 a pattern. */
    public void setLockType(int type) {
        putInt(R.string.pref_lock_type, type);
    }

    public int getLockType() {
        // An unset type reads as 0, a PIN.
        return getInt(R.string.pref_lock_type, 0);
    }

    /** The PIN or pattern of the locked app category, and its type as for the lock screen. */
    public void setCategoryPassword(String password) {
        putString(R.string.pref_category_password, password);
    }

    public String getCategoryPassword() {
        return getString(R.string.pref_category_password, "");
    }

    public void setCategoryLockType(int type) {
        putInt(R.string.pref_category_lock_type, type);
    }

    public int getCategoryLockType() {
        // An unset type reads as 0, the same as for the lock screen.
        return getInt(R.string.pref_category_lock_type, 0);
    }

    /** Whether PINs have 4 digits rather than 6. */
    public boolean is4DigitPin() {
        // Defaults to 4 digits while nothing is stored.
        return getBoolean(R.string.pref_four_digit_pin, true);
    }

    public void set4DigitPin(boolean b) {
        putBoolean(R.string.pref_four_digit_pin, b);
    }

    /** Whether the notification centre explains a long press on its buttons. */
    public boolean isShowHintOnHold() {
        return getBoolean(R.string.pref_show_hint_on_hold, true);
    }

    /** Whether the notification centre explains a tap on its buttons. */
    public boolean isShowHintOnTap() {
        return getBoolean(R.string.pref_show_hint_on_tap, true);
    }

    /** Whether the notification centre offers to turn on notification access. */
    public boolean isShowNotificationAccess() {
        return getBoolean(R.string.pref_show_notification_access, true);
    }

    /** Whether notification cards are light (dark text) rather than dark. */
    public boolean isLightNotification() {
        return getBoolean(R.string.pref_light_notification, true);
    }

    /** Whether the notch strip is drawn at the top of the screen. */
    public boolean isTaiThoEnabled() {
        return getBoolean(R.string.pref_tai_tho_enabled, false);
    }

    /** What the touch button's back and recent-apps functions do: 0 runs them, 1 only closes the panels. */
    public int getGlobalActionMode() {
        return getInt(R.string.pref_global_action_mode, 0);
    }

    /** How long the home bar shows: 0 hidden, 1 for 3 s, 2 for 10 s, 3 for 15 s, 4 always. */
    public int getHomeBarMode() {
        return getInt(R.string.pref_home_bar_mode, 0);
    }

    public void setHomeBarMode(int mode) {
        putInt(R.string.pref_home_bar_mode, mode);
    }

    public void setHomeBarFirstShow(boolean b) {
        putBoolean(R.string.pref_home_bar_first_show, b);
    }

    public void setTaiThoEnabled(boolean b) {
        putBoolean(R.string.pref_tai_tho_enabled, b);
    }

    /** The home screen's left and right system insets, in pixels. */
    public int getLeftInset() {
        // Live values held on the Application object, not stored preferences, so they reflect
        // whatever was last assigned there.
        return Application.getInstance().leftInset;
    }

    public int getRightInset() {
        return Application.getInstance().rightInset;
    }

    /** The text colours of a notification card: its title, time and message. */
    public int getNotificationTitleColor() {
        // Fixed colours picked by isLightNotification: near-black text on light cards and white on
        // dark ones. The time and message getters follow the same switch.
        return isLightNotification() ? Color.rgb(28, 28, 30) : Color.WHITE;
    }

    public int getNotificationTimeColor() {
        return isLightNotification() ? Color.rgb(110, 110, 115) : Color.rgb(174, 174, 178);
    }

    public int getNotificationMessageColor() {
        return isLightNotification() ? Color.rgb(60, 60, 67) : Color.rgb(229, 229, 234);
    }

    /** Whether the user locked an app (settings: the app-lock list), by its package. */
    public boolean isAppLocked(String packageName) {
        // The key is the literal prefix "app_lock_" plus the package name, not a string resource.
        // Each package has its own entry, and an unset entry is unlocked.
        return getBooleanByKey("app_lock_" + packageName, false);
    }

    public void setAppLocked(String packageName, boolean locked) {
        putBooleanByKey("app_lock_" + packageName, locked);
    }

    /** How long the weather screen shows a place's cached weather before fetching it again. */
    public int getWeatherCacheMinutes() {
        return getInt(R.string.pref_weather_cache_minutes, 30);
    }

    /** The package the user chose for a role of AppRegistry.defaultPackages (by its index), or "". */
    public String getDefaultPackage(int index) {
        // The key is the literal prefix "default_app_" plus the index. An unset role returns "".
        return getStringByKey("default_app_" + index, "");
    }

    public void setDefaultPackage(int index, String packageName) {
        putStringByKey("default_app_" + index, packageName);
    }

    /** The app library's category ids (0 to 9), in the order the user gave them. */
    public ArrayList<Integer> getCategoryOrder() {
        ArrayList<Integer> order = new ArrayList<>();
        // Splits the stored comma-separated list, so "3,0,1" becomes [3, 0, 1]. The default lists
        // ids 0 to 9 in order. Each piece goes through Integer.parseInt, which throws
        // NumberFormatException on a piece that is not a number.
        for (String id : getStringByKey("category_order", "0,1,2,3,4,5,6,7,8,9").split(",")) {
            order.add(Integer.parseInt(id));
        }
        return order;
    }

    public void setCategoryOrder(List<AppCategory> categories) {
        StringBuilder order = new StringBuilder();
        for (AppCategory category : categories) {
            // Puts a comma before every id except the first, so ids 3, 0 and 1 become "3,0,1", the
            // format getCategoryOrder splits.
            order.append(order.length() == 0 ? "" : ",").append(category.getId());
        }
        putStringByKey("category_order", order.toString());
    }
}
