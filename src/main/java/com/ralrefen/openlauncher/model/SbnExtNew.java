package com.ralrefen.openlauncher.model;

import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;

import app.ads.AdsManager;

/**
 * An entry of the notification lists: one notification, the notifications of one app (a group),
 * or a marker row (the expanded group's title, the "old" section's title). What it shows comes
 * from its newest notification.
 */
public class SbnExtNew {

    /** The entry's kind; its ordinal is the list's view type. */
    public enum ITEM_TYPE {
        NOTIFICATION, GROUP, TITLE_GROUP, TITLE_OLD
    }

    private final ArrayList<StatusBarNotification> list = new ArrayList<>();
    private final ITEM_TYPE marker;
    private final String packageName;

    public SbnExtNew(StatusBarNotification sbn) {
        this(null, sbn.getPackageName());
        list.add(sbn);
    }

    public SbnExtNew(ITEM_TYPE type) {
        this(type, "");
    }

    public SbnExtNew(ITEM_TYPE type, String packageName) {
        this.marker = type == ITEM_TYPE.TITLE_GROUP || type == ITEM_TYPE.TITLE_OLD ? type : null;
        this.packageName = packageName == null ? "" : packageName;
    }

    public void addSbn(StatusBarNotification sbn) {
        list.add(sbn);
    }

    /** A marker's own kind; else one notification, or a group when it holds more. */
    public ITEM_TYPE getType() {
        if (marker != null) return marker;
        return list.size() > 1 ? ITEM_TYPE.GROUP : ITEM_TYPE.NOTIFICATION;
    }

    public String getPackageName() {
        if (!packageName.isEmpty() || list.isEmpty()) return packageName;
        return list.get(0).getPackageName();
    }

    public ArrayList<StatusBarNotification> getList() {
        return list;
    }

    /** One single-notification entry for each notification held. */
    public ArrayList<SbnExtNew> getListSbnExtNew() {
        ArrayList<SbnExtNew> entries = new ArrayList<>();
        for (StatusBarNotification sbn : list) entries.add(new SbnExtNew(sbn));
        return entries;
    }

    private StatusBarNotification newest() {
        StatusBarNotification newest = null;
        for (StatusBarNotification sbn : list) {
            if (newest == null || sbn.getPostTime() > newest.getPostTime()) newest = sbn;
        }
        return newest;
    }

    public long getPostTime() {
        StatusBarNotification sbn = newest();
        return sbn == null ? 0 : sbn.getPostTime();
    }

    public String getTitle() {
        return extra(Notification.EXTRA_TITLE);
    }

    public String getMsg() {
        return extra(Notification.EXTRA_TEXT);
    }

    private String extra(String key) {
        StatusBarNotification sbn = newest();
        if (sbn == null || sbn.getNotification() == null) return "";
        Bundle extras = sbn.getNotification().extras;
        CharSequence text = extras == null ? null : extras.getCharSequence(key);
        return text == null ? "" : text.toString();
    }

    /** The notification's large picture, else its app's icon. */
    public Drawable getIcon() {
        Context context = AdsManager.getAppContext();
        StatusBarNotification sbn = newest();
        if (sbn != null && sbn.getNotification() != null) {
            Icon large = sbn.getNotification().getLargeIcon();
            Drawable drawable = large == null ? null : large.loadDrawable(context);
            if (drawable != null) return drawable;
        }
        try {
            return context.getPackageManager().getApplicationIcon(getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            return context.getPackageManager().getDefaultActivityIcon();
        }
    }

    /** The notification's small (status bar) icon. */
    public Drawable getIconSmall() {
        StatusBarNotification sbn = newest();
        if (sbn == null || sbn.getNotification() == null || sbn.getNotification().getSmallIcon() == null) return null;
        return sbn.getNotification().getSmallIcon().loadDrawable(AdsManager.getAppContext());
    }
}
