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

/**
 * Typed access to the launcher's stored settings and counters. Most entries are addressed by a
 * resource id. The ...ByKey entries use a resource string with an index or name appended, so each
 * index or name gets its own stored value.
 */
public class AppPreferences extends PrefsBase {

    /**
     * Created lazily by getInstance with the application context, and every caller shares this one
     * object.
     */
    public static AppPreferences instance;

    /**
     * When true, the next consumeSkipFlag call returns false without touching the stored flag, and
     * this field resets to false.
     */
    public boolean skipRead = false;

    private AppPreferences(Context context) {
        super(context);
    }

    public static AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences(Application.getInstance());
        }
        return instance;
    }

    public void incrementWelcomeCount() {
        // Counters start at 0 when unset, so the first increment stores 1.
        putInt(2131886860, getInt(2131886860, 0) + 1);
    }

    public void incrementHintCount() {
        putInt(2131886803, getInt(2131886803, 0) + 1);
    }

    /**
     * A stored color always wins. Light or dark mode only picks the fallback used when nothing is
     * stored.
     */
    public int getPrimaryTextColor() {
        if (isDarkMode()) return getInt(2131886780, Color.WHITE);
        return getInt(2131886780, Color.BLACK);
    }

    public int getSecondaryTextColor() {
        if (isDarkMode()) return getInt(2131886782, ContextCompat.getColor(context, 2131099652));
        return getInt(2131886782, ContextCompat.getColor(context, 2131099738));
    }

    public int getIconTintColor() {
        if (isDarkMode()) return getInt(2131886783, Color.WHITE);
        return getInt(2131886783, Color.BLACK);
    }

    public void incrementPromptOne() {
        putInt(2131886832, getInt(2131886832, 0) + 1);
    }

    public void incrementPromptTwo() {
        putInt(2131886833, getInt(2131886833, 0) + 1);
    }

    public void incrementCounter870() {
        putInt(2131886870, getCounter870() + 1);
    }

    public void clearThemeColors() {
        // Removes the stored icon tint and primary text colors so their getters fall back to the
        // mode defaults. The secondary text color is kept as stored.
        prefs.edit().remove(getKey(2131886783)).apply();
        prefs.edit().remove(getKey(2131886780)).apply();
    }

    /**
     * Returns the value read before any increment, so the first call returns 0 even when increment
     * is true.
     */
    public int consumeCounter869(boolean increment) {
        int counter = getInt(2131886869, 0);
        if (increment) putInt(2131886869, counter + 1);
        return counter;
    }

    public void clearFlag867() {
        putBoolean(2131886867, false);
    }

    public boolean isDarkMode() {
        // Stored mode is 0 for light, 1 for dark and 2 for follow system. Mode 2 is the default
        // when nothing is stored.
        int mode = getSavedMode836();
        // mode 2 follows the system night mode
        if (mode == 2) {
            int currentMode = AdsManager.getInstance().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            if (currentMode == Configuration.UI_MODE_NIGHT_NO) return false;
            else if (currentMode == Configuration.UI_MODE_NIGHT_YES) return true;
        }
        // Reached for modes 0 and 1. Also reached for mode 2 when the system night mode is
        // undefined, which then counts as light.
        return mode == 1;
    }

    /**
     * The home and drawer column keys swap when orientation is 2: the key written here for home is
     * the drawer's key in the other orientation. Keep this in step with setDrawerGridSize,
     * getHomeColumns and getDrawerColumns.
     */
    public void setHomeGridSize(int i) {
        Home desktop = Home.instance;
        // With no Home instance, the non-2 branch is used.
        if (desktop != null && desktop.orientation == 2) {
            putInt(2131886727, i);
        } else {
            putInt(2131886721, i);
        }
    }

    /**
     * One-shot: an unset flag counts as true, and every read stores false, so only the first read
     * returns true.
     */
    public boolean consumeSkipFlag() {
        if (skipRead) {
            skipRead = false;
            return false;
        }
        boolean result = getBoolean(2131886848, true);
        putBoolean(2131886848, false);
        return result;
    }

    public boolean isSpecialIconMode() {
        // An unset value counts as mode 1 and so as special.
        int mode = getInt(2131886804, 1);
        return mode == 1 || mode == 9;
    }

    public int getLabelCounter(int i) {
        // Index 0 defaults to 1 and every other index to 0. Index 3 reads the key formed from the
        // resource string followed by "3".
        if (i == 0) return getIntByKey(context.getString(2131886809) + i, 1);
        return getIntByKey(context.getString(2131886809) + i, 0);
    }

    /**
     * Counts every call, including those that return false. It is therefore true for the first
     * three calls only (counts 0, 1, 2). shouldShowHintB works the same way with two calls.
     */
    public boolean shouldShowHintA() {
        int count = getInt(2131886858, 0);
        putInt(2131886858, count + 1);
        return count < 3;
    }

    public boolean shouldShowHintB() {
        int count = getInt(2131886859, 0);
        putInt(2131886859, count + 1);
        return count < 2;
    }

    public void setDrawerGridSize(int i) {
        Home desktop = Home.instance;
        if (desktop != null && desktop.orientation == 2) {
            putInt(2131886721, i);
        } else {
            putInt(2131886727, i);
        }
    }

    public int getHomeColumns() {
        Home desktop = Home.instance;
        if (desktop != null && desktop.orientation == 2) {
            // Each key has its own default, whichever screen reads it: one falls back to 6
            // columns, the other to an integer resource.
            return getInt(2131886727, 6);
        }
        return getInt(2131886721, AdsManager.getInstance().getResources().getInteger(2131427335));
    }

    public int getDrawerColumns() {
        Home desktop = Home.instance;
        if (desktop != null && desktop.orientation == 2) {
            return getInt(2131886721, AdsManager.getInstance().getResources().getInteger(2131427335));
        }
        return getInt(2131886727, 6);
    }

    public boolean hasFewWelcomes() {
        return getInt(2131886860, 0) < 2;
    }

    public boolean hasFewPromptOne() {
        return getInt(2131886832, 0) < 3;
    }

    public int getCellSizeOr(int i) {
        return getInt(2131886735, i);
    }

    public boolean hasFewPromptTwo() {
        return getInt(2131886833, 0) < 3;
    }

    public String getLabelString700(int i) {
        return getStringByKey(context.getString(2131886700) + i, "");
    }

    public int getSavedValue777() {
        // Only 0 and 1 are passed through. An unset or any other stored value gives -1.
        int value = getInt(2131886777, -1);
        if (value == 0 || value == 1) return value;
        return -1;
    }

    public long getSavedTimestamp() {
        return getLong(2131886766, 0L);
    }

    public boolean isWallpaperDark() {
        // A custom icon pack's theme overrides the stored choice only when it declares
        // dark_wallpaper.
        if (IconPackManager.get().customIconPack() && IconPackManager.get().themeConfig.darkLight.dark_wallpaper)
            return IconPackManager.get().themeConfig.darkLight.dark_wallpaper_value;
        return getBoolean(2131886718, true);
    }

    public boolean consumeKeyedFlag(int i) {
        // One-shot per index: the first read for an index returns true and later reads return
        // false.
        boolean result = getBooleanByKey(AdsManager.getInstance().getString(2131886846) + i, true);
        putBooleanByKey(AdsManager.getInstance().getString(2131886846) + i, false);
        return result;
    }

    public void setSavedValue719(int i) {
        putInt(2131886719, i);
    }

    public boolean hasNamedFlag(String str) {
        return getBooleanByKey(AdsManager.getInstance().getString(2131886876) + str, true);
    }

    public String getStringValue812(int i) {
        return getStringByKey(context.getString(2131886812) + i, "");
    }

    public void clearNamedFlag(String str) {
        putBooleanByKey(AdsManager.getInstance().getString(2131886876) + str, false);
    }

    public void setStringValue812(int i, String s) {
        putStringByKey(context.getString(2131886812) + i, s);
    }

    public int getSavedInt759() {
        return getInt(2131886759, 1);
    }

    public String getStringValue786() {
        return getString(2131886786, "");
    }

    public String getStringValue717() {
        return getString(2131886717, "");
    }

    public int getSavedInt814() {
        return getInt(2131886814, 0);
    }

    public int getSavedInt815() {
        return getInt(2131886815, 400);
    }

    public int getSavedInt704() {
        return getInt(2131886704, -1);
    }

    public int getSavedInt735() {
        return getInt(2131886735, AdsManager.getInstance().getResources().getInteger(2131427340));
    }

    public float getScale807() {
        return getFloat(2131886807, 100.0F);
    }

    public boolean isCompatEnabled() {
        return true;
    }

    public int getSavedInt805() {
        return getInt(2131886805, 0);
    }

    public float getIconTextSize() {
        // Adds a fixed dimension resource on top of the computed text size.
        return getTextSize() + AdsManager.getInstance().getResources().getDimension(2131165962);
    }

    public boolean isFlag867Enabled() {
        return getBoolean(2131886867, true);
    }

    public boolean isSearchShowMore() {
        return getBoolean(2131886868, Application.getInstance().getResources().getBoolean(2131034117));
    }

    public boolean isFlag830() {
        return getBoolean(2131886830, true);
    }

    public float getScale813() {
        return getFloat(2131886813, 100.0F);
    }

    public boolean isFlag831() {
        return getBoolean(2131886831, true);
    }

    public int getSavedInt823() {
        return getInt(2131886823, 1);
    }

    public boolean isFlag790() {
        return getBoolean(2131886790, false);
    }

    public int getCounter870() {
        return getInt(2131886870, 0);
    }

    public boolean isFlag861() {
        return getBoolean(2131886861, false);
    }

    public int getSavedInt802() {
        return getInt(2131886802, 0);
    }

    public int getSavedInt762() {
        return getInt(2131886762, 0);
    }

    /** Whether the control centre shows the battery percentage. */
    public boolean isFeatureEnabled() {
        return getBoolean(R.string.pref_feature_enabled, true);
    }

    public void setFeatureEnabled(boolean b) {
        putBoolean(R.string.pref_feature_enabled, b);
    }

    /**
     * The percentage set on the other-settings screen, 0 to 100, by which computeCellSize scales
     * the home cells.
     */
    public int getPercentage() {
        return getSavedInt787();
    }

    public void setPercentage(int i) {
        setSavedValue787(i);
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
        return getBoolean(2131886705, false);
    }

    public boolean isFlag781() {
        return getBoolean(2131886781, true);
    }

    public void clearFlag866() {
        putBoolean(2131886866, false);
    }

    public void incrementCounter759() {
        // Unset reads as 1, so the first increment stores 2.
        putInt(2131886759, getSavedInt759() + 1);
    }

    public void setFlag763(boolean b) {
        putBoolean(2131886763, b);
    }

    public void setSavedValue780(int i) {
        putInt(2131886780, i);
    }

    public void setSavedValue805(int i) {
        putInt(2131886805, i);
    }

    public void setHomePackageName(String s) {
        putString(2131886851, s);
    }

    public void setStringValue717(String s) {
        putString(2131886717, s);
    }

    public void setFlag824(boolean b) {
        putBoolean(2131886824, b);
    }

    public void clearFlag830() {
        putBoolean(2131886830, false);
    }

    public void setFlag705(boolean b) {
        putBoolean(2131886705, b);
    }

    public int getSavedInt720() {
        return getInt(2131886720, ContextCompat.getColor(context, 2131099790));
    }

    public void setFlag850(boolean b) {
        putBoolean(2131886850, b);
    }

    public void setFlag831(boolean b) {
        putBoolean(2131886831, b);
    }

    public void setFlag790(boolean b) {
        putBoolean(2131886790, b);
    }

    public float getTextSize() {
        // Text size is 20% of the cell, scaled by the theme percentage. A cell of 120 with
        // text_size 100 gives 24.0, and with text_size 80 gives 19.2.
        return getCellSize() * 0.2F * (IconPackManager.get().themeConfig.home.text_size / 100.0F);
    }

    public boolean isFlag761() {
        return getBoolean(2131886761, true);
    }

    public void setFlag784(boolean b) {
        putBoolean(2131886784, b);
    }

    public int getAccentColor() {
        return ContextCompat.getColor(AdsManager.getInstance(), 2131100075);
    }

    public boolean consumeFlag849() {
        boolean result = getBoolean(2131886849, true);
        putBoolean(2131886849, false);
        return result;
    }

    public int getSpacing() {
        // Integer arithmetic multiplies before dividing, so padding 30 gives 25 and padding 5
        // gives 4.
        return getInnerPadding() * 5 / 6;
    }

    public void setFlag811(boolean b) {
        putBoolean(2131886811, b);
    }

    public void setFlag761(boolean b) {
        putBoolean(2131886761, b);
    }

    public void setFlag799(boolean b) {
        putBoolean(2131886799, b);
    }

    public int getSidePadding() {
        // The free width left after the cells is shared over columns + 1 gaps and halved. Width
        // 1080, 4 columns and cell 200 give (1080 - 800) / 5 / 2 = 28. This uses the stored home
        // columns, unlike getInnerPadding.
        return (AdsManager.getInstance().getScreenWidth() - getHomeColumns() * getCellSize()) / (getHomeColumns() + 1) / 2;
    }

    public int getSavedInt801() {
        return getInt(2131886801, -1);
    }

    public boolean isFlag788() {
        return getBoolean(2131886788, false);
    }

    @SuppressLint("ApplySharedPref")
    public void persistFlag788(boolean b) {
        // commit() writes synchronously and returns only after the value is stored.
        prefs.edit().putBoolean(context.getString(2131886788), b).commit();
    }

    public void setStringValue786(String s) {
        putString(2131886786, s);
    }

    public void setFlag771(boolean b) {
        putBoolean(2131886771, b);
    }

    public long getLongValue838(long index) {
        // Returns -1 when nothing is stored for the index. The key suffix is the decimal number,
        // so setLongValue838 with an int and this getter with an equal long address the same
        // entry.
        return getLongByKey(AdsManager.getInstance().getString(2131886838) + index, -1L);
    }

    public void setIntValue809(int p, int i) {
        putIntByKey(context.getString(2131886809) + p, i);
    }

    public void setLabelString700(int p, String s) {
        putStringByKey(context.getString(2131886700) + p, s);
    }

    public int getSavedInt806() {
        return getInt(2131886806, 0);
    }

    public boolean isFlag730() {
        return getBoolean(2131886730, true);
    }

    public boolean isFlag773() {
        return getBoolean(2131886773, false);
    }

    public boolean isFlag824() {
        return getBoolean(2131886824, false);
    }

    public boolean isFlag724() {
        return getBoolean(2131886724, false);
    }

    public String getHomePackageName() {
        // Without a stored value, defaults to the package name reported by
        // AdsManager.getInstance().
        return getString(2131886851, AdsManager.getInstance().getPackageName());
    }

    public String getStringValue837(int p) {
        return getStringByKey(AdsManager.getInstance().getString(2131886837) + p, "");
    }

    public int getSavedInt829() {
        return getInt(2131886829, 0);
    }

    public boolean is24HourFormat() {
        // Without a stored choice, follows the system 24-hour setting. set24HourFormat writes this same
        // key.
        return getBoolean(2131886822, DateFormat.is24HourFormat(Application.getInstance()));
    }

    public void setStringValue837(int p, String s) {
        putStringByKey(AdsManager.getInstance().getString(2131886837) + p, s);
    }

    public boolean isFlag842() {
        return getBoolean(2131886842, true);
    }

    public void setLongValue838(int p, long l) {
        putLongByKey(AdsManager.getInstance().getString(2131886838) + p, l);
    }

    public boolean isFlag754() {
        return getBoolean(2131886754, true);
    }

    public void setFlag754(boolean b) {
        putBoolean(2131886754, b);
    }

    public int computeCellSize() {
        // Evaluated left to right in integers: width / columns / 2, then scaled by the stored
        // percentage. Width 1080, 5 columns and 90 give 1080 / 5 / 2 = 108, then 108 * 90 / 100 =
        // 97.
        return AdsManager.getInstance().getScreenWidth() / AdsManager.getInstance().getResources().getInteger(2131427335) / 2 * getSavedInt787() / 100;
    }

    public void setSavedValue704(int i) {
        putInt(2131886704, i);
    }

    public void setSavedValue777(int i) {
        putInt(2131886777, i);
    }

    public void setSavedTimestamp(long l) {
        putLong(2131886766, l);
    }

    public void setFlag752(boolean b) {
        putBoolean(2131886752, b);
    }

    public boolean isFlag757() {
        return getBoolean(2131886757, true);
    }

    public void setFlag757(boolean b) {
        putBoolean(2131886757, b);
    }

    public void setSavedValue787(int i) {
        putInt(2131886787, i);
    }

    public void setFlag856(boolean b) {
        putBoolean(2131886856, b);
    }

    public int getSavedInt804() {
        return getInt(2131886804, 1);
    }

    public boolean isFlag753() {
        return getBoolean(2131886753, true);
    }

    public void setFlag749(boolean b) {
        putBoolean(2131886749, b);
    }

    public int getSavedMode836() {
        return getInt(2131886836, 2);
    }

    public boolean isFlag827() {
        return getBoolean(2131886827, false);
    }

    public void setFlag816(boolean b) {
        putBoolean(2131886816, b);
    }

    public void setFlag724(boolean b) {
        putBoolean(2131886724, b);
    }

    public void setSavedValue826(int i) {
        putInt(2131886826, i);
    }

    public void setSavedValue804(int i) {
        putInt(2131886804, i);
    }

    public void setFlag728(boolean b) {
        putBoolean(2131886728, b);
    }

    public void setSavedValue783(int i) {
        putInt(2131886783, i);
    }

    public void setFlag751(boolean b) {
        putBoolean(2131886751, b);
    }

    public void setSavedValue782(int i) {
        putInt(2131886782, i);
    }

    public boolean isFlag750() {
        return getBoolean(2131886750, true);
    }

    public boolean isFlag751() {
        return getBoolean(2131886751, true);
    }

    public void setFlag845(boolean b) {
        putBoolean(2131886845, b);
    }

    public int getSavedInt792() {
        return getInt(2131886792, 0);
    }

    public boolean isFlag748() {
        return getBoolean(2131886748, true);
    }

    public void setSavedValue792(int i) {
        putInt(2131886792, i);
    }

    public void setSavedValue806(int i) {
        putInt(2131886806, i);
    }

    public void setFlag730(boolean b) {
        putBoolean(2131886730, b);
    }

    public boolean isControlCenterEnabled() {
        return getBoolean(2131886749, true);
    }

    public int getSearchTextColor() {
        return getInt(2131886765, -1);
    }

    public void setFlag750(boolean b) {
        putBoolean(2131886750, b);
    }

    public String getLabelText(int i) {
        // Values outside 0 to 9 give an empty string.
        switch (getLabelCounter(i)) {
            case 0:
                return Application.getInstance().getString(2131887151);
            case 1:
                return Application.getInstance().getString(2131887152);
            case 2:
                return Application.getInstance().getString(2131887253);
            case 3:
                return Application.getInstance().getString(2131887148);
            case 4:
                return Application.getInstance().getString(2131887255);
            case 5:
                return Application.getInstance().getString(2131887254);
            case 6:
                return Application.getInstance().getString(2131887143);
            case 7:
                return Application.getInstance().getString(2131887247);
            case 8:
                return Application.getInstance().getString(2131887249);
            case 9:
                return Application.getInstance().getString(2131887246);
            default:
                return "";
        }
    }

    // falls back to the first entry when the stored index is out of range
    public int getPresetIndex() {
        int index = 0;
        int saved = getInt(2131886841, 0);
        if (saved >= AppRegistry.pageTransformers.length) {
            // The reset is written back, so later reads also see 0.
            setPresetIndex(0);
        } else {
            index = saved;
        }
        return index;
    }

    public void setPresetIndex(int i) {
        putInt(2131886841, i);
    }

    public void setSavedValue762(int i) {
        putInt(2131886762, i);
    }

    public int getCellSize() {
        return computeCellSize();
    }

    public void setFlag861(boolean b) {
        putBoolean(2131886861, b);
    }

    public void setFlag781(boolean b) {
        putBoolean(2131886781, b);
    }

    public int getInnerPadding() {
        // Uses the column count from the integer resource, not the stored home columns.
        return (AdsManager.getInstance().getScreenWidth() - AdsManager.getInstance().getResources().getInteger(2131427335) * computeCellSize())
                / (AdsManager.getInstance().getResources().getInteger(2131427335) + 1) / 2;
    }

    public void setFlag767(boolean b) {
        putBoolean(2131886767, b);
    }

    public boolean isFlag767() {
        return getBoolean(2131886767, false);
    }

    public boolean hasFewHints() {
        return getInt(2131886803, 0) < 2;
    }

    public void setSavedValue863(int i) {
        putInt(2131886863, i);
    }

    public int getSavedInt787() {
        return getInt(2131886787, AdsManager.getInstance().getResources().getInteger(2131427337));
    }

    public void setFlag808(boolean b) {
        putBoolean(2131886808, b);
    }

    public boolean isFlag808() {
        return getBoolean(2131886808, true);
    }

    public void setCounter870(int i) {
        putInt(2131886870, i);
    }

    public void setSavedMode836(int i) {
        putInt(2131886836, i);
    }

    public void setDarkMode(boolean b) {
        // Stores 1 or 0, which leaves follow-system mode. Restoring it needs setSavedMode836(2).
        setSavedMode836(b ? 1 : 0);
    }

    public void setSavedValue801(int i) {
        putInt(2131886801, i);
    }

    public void setSavedValue802(int i) {
        putInt(2131886802, i);
    }

    public int getSavedInt719() {
        return getInt(2131886719, 0);
    }

    public void setWallpaperDark(boolean b) {
        putBoolean(2131886718, b);
    }

    public void setFlag729(boolean b) {
        putBoolean(2131886729, b);
    }

    public boolean isFlag729() {
        return getBoolean(2131886729, true);
    }

    public int getScaledCellSize() {
        // Truncated toward zero, so a cell of 108 gives 100.
        return (int) (getCellSize() * 0.93F);
    }

    public boolean isFlag850() {
        return getBoolean(2131886850, true);
    }

    public boolean isFlag728() {
        return getBoolean(2131886728, true);
    }

    public void setSavedValue814(int i) {
        putInt(2131886814, i);
    }

    public void setSavedValue735(int i) {
        putInt(2131886735, i);
    }

    public void setSavedValue815(int i) {
        putInt(2131886815, i);
    }

    public boolean isFlag784() {
        return getBoolean(2131886784, false);
    }

    public boolean isFlag811() {
        return getBoolean(2131886811, true);
    }

    public void setFlag737(boolean b) {
        putBoolean(2131886737, b);
    }

    public boolean isFlag763() {
        return getBoolean(2131886763, true);
    }

    public void setFlag748(boolean b) {
        putBoolean(2131886748, b);
    }

    public boolean isFlag816() {
        return getBoolean(2131886816, true);
    }

    public void setFlag753(boolean b) {
        putBoolean(2131886753, b);
    }

    public void setFlag842(boolean b) {
        putBoolean(2131886842, b);
    }

    public int getSavedInt791() {
        return getInt(2131886791, 0);
    }

    public void setSavedValue791(int i) {
        putInt(2131886791, i);
    }

    public void setFlag854(boolean b) {
        putBoolean(2131886854, b);
    }

    public boolean isFlag854() {
        return getBoolean(2131886854, true);
    }

    public void setFlag843(boolean b) {
        putBoolean(2131886843, b);
    }

    public boolean isFlag843() {
        return getBoolean(2131886843, false);
    }

    public boolean isFlag856() {
        return getBoolean(2131886856, true);
    }

    public boolean isFlag752() {
        return getBoolean(2131886752, true);
    }

    public boolean isFlag845() {
        return getBoolean(2131886845, true);
    }

    public void set24HourFormat(boolean b) {
        putBoolean(2131886822, b);
    }

    public void setSavedValue765(int i) {
        putInt(2131886765, i);
    }

    public boolean isFlag866() {
        return getBoolean(2131886866, true);
    }

    public boolean isFlag771() {
        return getBoolean(2131886771, true);
    }

    public void setSavedValue823(int i) {
        putInt(2131886823, i);
    }

    public void setFlag773(boolean b) {
        putBoolean(2131886773, b);
    }

    public void setFlag756(boolean b) {
        putBoolean(2131886756, b);
    }

    public boolean isFlag756() {
        return getBoolean(2131886756, true);
    }

    public int getSavedInt826() {
        return getInt(2131886826, 60);
    }

    public void setFlag827(boolean b) {
        putBoolean(2131886827, b);
    }

    public void setSavedValue829(int i) {
        putInt(2131886829, i);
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
    public boolean isRecordOptionEnabled() {
        return getBoolean(R.string.pref_record_audio, false);
    }

    public void setRecordOptionEnabled(boolean b) {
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
        return getInt(R.string.pref_category_lock_type, 0);
    }

    /** Whether PINs have 4 digits rather than 6. */
    public boolean is4DigitPin() {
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
        return Application.getInstance().leftInset;
    }

    public int getRightInset() {
        return Application.getInstance().rightInset;
    }

    /** The text colours of a notification card: its title, time and message. */
    public int getNotificationTitleColor() {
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
        return getStringByKey("default_app_" + index, "");
    }

    public void setDefaultPackage(int index, String packageName) {
        putStringByKey("default_app_" + index, packageName);
    }

    /** The app library's category ids (0 to 9), in the order the user gave them. */
    public ArrayList<Integer> getCategoryOrder() {
        ArrayList<Integer> order = new ArrayList<>();
        for (String id : getStringByKey("category_order", "0,1,2,3,4,5,6,7,8,9").split(",")) {
            order.add(Integer.parseInt(id));
        }
        return order;
    }

    public void setCategoryOrder(List<AppCategory> categories) {
        StringBuilder order = new StringBuilder();
        for (AppCategory category : categories) {
            order.append(order.length() == 0 ? "" : ",").append(category.getId());
        }
        putStringByKey("category_order", order.toString());
    }
}
