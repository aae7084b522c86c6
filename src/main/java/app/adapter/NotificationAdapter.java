/*
 * Drives a RecyclerView list of posted notifications with one header row on top: row 0 is the
 * header, and each later row shows one entry of items. The two static helpers sort
 * StatusBarNotification arrays newest first, drop those NetworkChecker flags, and build the
 * entries, either grouped by package or split into recent and older sections. Binding picks a
 * holder by the entry's type ordinal; click handlers in the holders change items in place, cancel
 * notifications through NotificationServiceCustom.myService and tell the adapter which rows
 * changed. The header view is captured when row 0 is bound, and the post and set methods only
 * reach it after that.
 */
package app.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrefen.openlauncher.R;
import com.ralrefen.openlauncher.model.SbnExtNew;
import com.ralrefen.openlauncher.service.NotificationServiceCustom;
import com.ralrefen.openlauncher.theme.IconPackManager;
import com.ralrefen.openlauncher.widget.NHeader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import app.core.AppPreferences;
import app.core.NetworkChecker;
import app.ads.AdsManager;
import app.util.DimenUtils;
import app.util.Logger;
import com.ralrefen.openlauncher.databinding.GroupBinding;
import com.ralrefen.openlauncher.databinding.HeaderBinding;
import com.ralrefen.openlauncher.databinding.NotificationBinding;
import com.ralrefen.openlauncher.databinding.OldFooterBinding;
import com.ralrefen.openlauncher.databinding.TitleGroupBinding;
import music.MusicController;

/**
 * Row 0 is the header and row p (p ≥ 1) shows items.get(p - 1), so every conversion between
 * adapter positions and list indexes in this class adds or subtracts one.
 */
public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null; every call through it in this class is guarded by a null check.
     */
    private NotificationListener actionListener;
    /**
     * Used only to turn an entry's package name into the app label shown on an expanded group's
     * title row.
     */
    private PackageManager packageManager;
    private Context context;
    /**
     * Public and mutable. Any change made outside the click handlers needs a matching notify call.
     * The old-section delete replaces the whole list object, so a reference to the previous list
     * stops seeing changes.
     */
    public ArrayList<SbnExtNew> items = new ArrayList<>();
    public static long animDuration = 120;
    /**
     * Passed to the header on bind and, when no custom icon pack is active, used to recolor
     * section titles for dark or light mode.
     */
    private boolean useThemeColors = false;
    /**
     * Null until row 0 has been bound; the post and set methods do nothing while it is null.
     */
    private NHeader header = null;
    /**
     * Handed to the header whenever its music state is updated; it stays null until
     * setMusicController is called.
     */
    private MusicController musicController;

    public NotificationAdapter(Context context, NotificationListener actionListener, boolean useThemeColors) {
        this.context = context;
        this.packageManager = context.getPackageManager();
        this.actionListener = actionListener;
        this.useThemeColors = useThemeColors;
    }

    /**
     * Sorts the caller's array in place, newest first. It then skips flagged notifications and
     * merges each remaining one into the first entry with the same package, or starts a new entry.
     * Entries therefore keep the order of each package's newest post. For example, A at 300, B at
     * 200 and A at 100 give [A(300, 100), B(200)].
     */
    public static ArrayList<SbnExtNew> groupByPackage(StatusBarNotification[] sbns) {
        ArrayList<SbnExtNew> sbnsOut = new ArrayList<>();
        Arrays.sort(sbns, new Comparator<StatusBarNotification>() {
            @Override
            public int compare(StatusBarNotification a, StatusBarNotification b) {
                // Long.compare returns only -1, 0 or 1, so negating it reverses the order with no
                // risk of overflow.
                return Long.compare(a.getPostTime(), b.getPostTime()) * -1;
            }
        });
        for (StatusBarNotification sbn : sbns) {
            // Any nonzero flag drops the notification from every entry.
            int skipReason = NetworkChecker.getNotificationFlag(AdsManager.getAppContext(), sbn);
            if (skipReason != 0) {
                continue;
            }
            boolean grouped = false;
            // Linear search over the groups built so far, so the cost grows with notifications
            // times distinct packages. grouped is set when sbn joined an existing group.
            for (SbnExtNew sbnExtNew : sbnsOut) {
                if (sbnExtNew.getPackageName().equals(sbn.getPackageName())) {
                    sbnExtNew.addSbn(sbn);
                    grouped = true;
                    break;
                }
            }
            // No entry with this package exists yet, so this notification starts one and later
            // ones from the same package join it.
            if (!grouped)
                sbnsOut.add(new SbnExtNew(sbn));
        }
        return sbnsOut;
    }

    /**
     * Same sort and filter as groupByPackage. Recent notifications each get their own entry, in
     * time order. A TITLE_OLD marker follows them only when at least one notification is old, and
     * the old ones come last, grouped by package. For example, posts 5, 20 and 30 minutes ago from
     * X, Y and Y give [X, TITLE_OLD, Y(2)].
     */
    public static ArrayList<SbnExtNew> groupAndSplitOld(StatusBarNotification[] sbns) {
        ArrayList<SbnExtNew> oldList = new ArrayList<>();
        Arrays.sort(sbns, new Comparator<StatusBarNotification>() {
            @Override
            public int compare(StatusBarNotification a, StatusBarNotification b) {
                return Long.compare(a.getPostTime(), b.getPostTime()) * -1;
            }
        });
        ArrayList<SbnExtNew> newList = new ArrayList<>();
        for (StatusBarNotification sbn : sbns) {
            // The current time is read again for each notification, so the cut-off can move
            // slightly during one call.
            int skipReason = NetworkChecker.getNotificationFlag(AdsManager.getAppContext(), sbn);
            if (skipReason != 0) {
                continue;
            }
            // notifications older than 15 minutes are grouped by package in the old section
            if (System.currentTimeMillis() - sbn.getPostTime() > 15 * 60 * 1000) {
                // Reached only when the post is more than 900,000 ms old; a post exactly 15
                // minutes old goes to the recent branch.
                boolean grouped = false;
                for (SbnExtNew sbnExtNew : oldList) {
                    if (sbnExtNew.getPackageName().equals(sbn.getPackageName())) {
                        sbnExtNew.addSbn(sbn);
                        grouped = true;
                        break;
                    }
                }
                if (!grouped)
                    oldList.add(new SbnExtNew(sbn));
            } else {
                // Recent notifications are never merged, so two recent posts from one package give
                // two entries.
                newList.add(new SbnExtNew(sbn));
            }
        }
        // Without old entries no marker is added, so the old-section footer row never appears on
        // its own.
        if (oldList.size() > 0) {
            newList.add(new SbnExtNew(SbnExtNew.ITEM_TYPE.TITLE_OLD));
        }
        // Inserts the recent entries and the marker ahead of the old groups. The list returned is
        // oldList, now holding every section.
        oldList.addAll(0, newList);
        return oldList;
    }

    /**
     * View.post queues the update on the header view's message queue, so it runs on the UI thread
     * even when called from elsewhere.
     */
    public void postHeaderMusicUpdate(boolean isPlaying) {
        if (header == null) return;
        header.post(() -> updateHeaderMusic(isPlaying));
    }

    public void postHeaderRefresh() {
        if (header == null) return;
        header.post(() -> refreshHeader());
    }

    /**
     * musicController is read when the queued runnable runs, not when it was posted.
     */
    private void updateHeaderMusic(boolean isPlaying) {
        header.updateMusic(isPlaying, musicController);
    }

    private void refreshHeader() {
        header.refresh();
    }

    /**
     * Unlike the post methods, this runs on the calling thread at once.
     */
    public void setHeaderText(String timeStr, String dayStr) {
        if (header != null)
            header.setTimeAndDate(timeStr, dayStr);
    }

    /**
     * Chooses the work by holder class. Any exception is logged by the outer catch, which leaves
     * that row partly bound.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        try {
            if (viewHolder instanceof HeaderHolder) {
                // Keeps the bound header view so the post and set methods can reach it later;
                // binding row 0 again replaces the reference.
                header = ((HeaderHolder) viewHolder).binding.header;
                header.setThemeColors(useThemeColors);
                // The header's 12-hour pattern has no AM/PM marker, unlike the "hh:mm a" used on
                // notification rows.
                String timeStr = DimenUtils.formatTime(System.currentTimeMillis(), AppPreferences.getInstance().is24HourFormat() ? "kk:mm" : "hh:mm");
                String dayStr = NetworkChecker.getWeekday() + ", " + NetworkChecker.getDayOfMonth() + " " + NetworkChecker.getMonthName();
                header.setTimeAndDate(timeStr, dayStr);

                // A static service reference that may be null; in that case the header's music
                // part is not updated during this bind.
                NotificationServiceCustom myService = NotificationServiceCustom.myService;
                if (myService != null)
                    header.updateMusic(myService.checkMpController(), musicController);
                header.applyThemeColors(useThemeColors);
            } else if (viewHolder instanceof NotificationHolder) {
                NotificationHolder itemViewHolder = (NotificationHolder) viewHolder;
                // The header offset: row 1 shows items[0].
                SbnExtNew item = items.get(position - 1);

                itemViewHolder.binding.time.setText(DimenUtils.formatTime(item.getPostTime(), AppPreferences.getInstance().is24HourFormat() ? "kk:mm" : "hh:mm a"));
                itemViewHolder.binding.icon.setImageDrawable(item.getIcon());
                // TextUtils.isEmpty is true for null as well as "". The VISIBLE branch matters
                // because holders are recycled: a row hidden for an earlier entry must be shown
                // again.
                if (TextUtils.isEmpty(item.getTitle())) {
                    itemViewHolder.binding.title.setVisibility(View.GONE);
                } else {
                    itemViewHolder.binding.title.setVisibility(View.VISIBLE);
                    itemViewHolder.binding.title.setText(item.getTitle());
                }
                if (TextUtils.isEmpty(item.getMsg())) {
                    itemViewHolder.binding.message.setVisibility(View.GONE);
                } else {
                    itemViewHolder.binding.message.setVisibility(View.VISIBLE);
                    itemViewHolder.binding.message.setText(item.getMsg());
                }
                itemViewHolder.binding.smallIcon.setImageDrawable(item.getIconSmall());
            } else if (viewHolder instanceof GroupHolder) {
                GroupHolder groupViewHolder = (GroupHolder) viewHolder;
                SbnExtNew item = items.get(position - 1);

                groupViewHolder.binding.time.setText(DimenUtils.formatTime(item.getPostTime(), AppPreferences.getInstance().is24HourFormat() ? "kk:mm" : "hh:mm a"));
                groupViewHolder.binding.icon.setImageDrawable(item.getIcon());
                if (TextUtils.isEmpty(item.getTitle())) {
                    groupViewHolder.binding.title.setVisibility(View.GONE);
                } else {
                    groupViewHolder.binding.title.setVisibility(View.VISIBLE);
                    groupViewHolder.binding.title.setText(item.getTitle());
                }
                if (TextUtils.isEmpty(item.getMsg())) {
                    groupViewHolder.binding.message.setVisibility(View.GONE);
                } else {
                    groupViewHolder.binding.message.setVisibility(View.VISIBLE);
                    groupViewHolder.binding.message.setText(item.getMsg());
                }
                groupViewHolder.binding.smallIcon.setImageDrawable(item.getIconSmall());
            } else if (viewHolder instanceof TitleGroupHolder) {
                TitleGroupHolder titleGroupViewHolder = (TitleGroupHolder) viewHolder;
                try {
                    // If the package cannot be resolved, the exception is logged and the name view
                    // keeps whatever text it had from an earlier bind.
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(items.get(position - 1).getPackageName(), PackageManager.GET_META_DATA);
                    String appName = packageManager.getApplicationLabel(applicationInfo).toString();
                    titleGroupViewHolder.binding.appName.setText(appName);
                } catch (Exception e) {
                    Logger.logException("titleGroupViewHolder", e);
                }

                // Recolors only with theme colors on and no custom icon pack. Otherwise the colors
                // set in the holder's constructor stay.
                if (useThemeColors && !IconPackManager.get().customIconPack()) {
                    if (AppPreferences.getInstance().isDarkMode())
                        titleGroupViewHolder.binding.appName.setTextColor(Color.WHITE);
                    else
                        titleGroupViewHolder.binding.appName.setTextColor(ContextCompat.getColor(context, R.color.nc_section_title_light));
                }
            } else if (viewHolder instanceof OldFooterHolder) {
                // Rows of type TITLE_OLD reach this holder through the fallback branch of
                // onCreateViewHolder.
                OldFooterHolder footerViewHolder = (OldFooterHolder) viewHolder;
                if (useThemeColors && !IconPackManager.get().customIconPack()) {
                    if (AppPreferences.getInstance().isDarkMode())
                        footerViewHolder.binding.title.setTextColor(Color.WHITE);
                    else
                        footerViewHolder.binding.title.setTextColor(ContextCompat.getColor(context, R.color.nc_section_title_light));
                }
            }
        } catch (Exception e) {
            Logger.logException("onBindViewHolder Notification Adapter", e);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        // -1 marks the header and cannot clash with an enum ordinal, which is never negative.
        if (viewType == -1) {
            return new HeaderHolder(HeaderBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false));
        } else if (viewType == SbnExtNew.ITEM_TYPE.NOTIFICATION.ordinal()) {
            return new NotificationHolder(NotificationBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false));
        } else if (viewType == SbnExtNew.ITEM_TYPE.GROUP.ordinal()) {
            return new GroupHolder(GroupBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false));
        } else if (viewType == SbnExtNew.ITEM_TYPE.TITLE_GROUP.ordinal()) {
            return new TitleGroupHolder(TitleGroupBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false));
        } else {
            // Fallback for every view type not matched above, which covers TITLE_OLD and any other
            // ITEM_TYPE.
            return new OldFooterHolder(OldFooterBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false));
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the header, so an empty list still shows one row.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return -1;
        // View types are the entry types' enum ordinals, the same values onCreateViewHolder
        // compares against.
        return items.get(position - 1).getType().ordinal();
    }

    /**
     * Holder for a single notification. Typefaces, backgrounds and colors are applied once when
     * the holder is created, not on each bind, so a theme change only shows on newly created
     * holders.
     */
    class NotificationHolder extends RecyclerView.ViewHolder {
        private NotificationBinding binding;

        public NotificationHolder(NotificationBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // An empty listener still makes the root clickable, so taps outside the content and
            // menu are taken by the root and do nothing.
            binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            binding.content.setOnClickListener(this::onItemClick);
            binding.menu.options.setOnClickListener(this::onOptionsClick);
            binding.menu.dismiss.setOnClickListener(this::onDismissClick);

            // A custom icon pack supplies typefaces and item and menu backgrounds. Without one,
            // only the preference colors below apply.
            if (IconPackManager.get().customIconPack()) {
                binding.title.applyTypeface(
                        IconPackManager.get().themeConfig.notification.item_title_typeface,
                        IconPackManager.get().themeConfig.notification.item_title_typeface_ext);
                binding.time.applyTypeface(
                        IconPackManager.get().themeConfig.notification.item_time_typeface,
                        IconPackManager.get().themeConfig.notification.item_time_typeface_ext);
                binding.message.applyTypeface(
                        IconPackManager.get().themeConfig.notification.item_des_typeface,
                        IconPackManager.get().themeConfig.notification.item_des_typeface_ext);
                binding.menu.options.applyTypeface(
                        IconPackManager.get().themeConfig.notification.item_des_typeface,
                        IconPackManager.get().themeConfig.notification.item_des_typeface_ext);
                binding.menu.dismiss.applyTypeface(
                        IconPackManager.get().themeConfig.notification.item_des_typeface,
                        IconPackManager.get().themeConfig.notification.item_des_typeface_ext);

                // The spacer takes the background's top padding as its height. The cast requires
                // the spacer to sit inside a LinearLayout, or it throws.
                if (IconPackManager.get().themeConfig.notification.getBackground_item() != null &&
                        IconPackManager.get().themeConfig.notification.getBackground_item().getPaddingTop() > 0) {
                    ViewGroup.LayoutParams lp = binding.topSpace.getLayoutParams();
                    ((LinearLayout.LayoutParams) lp).height = IconPackManager.get().themeConfig.notification.getBackground_item().getPaddingTop();
                    binding.topSpace.setLayoutParams(lp);
                }
                binding.background.setBg(IconPackManager.get().themeConfig.notification.getBackground_item());

                // Adds the menu background's top padding on top of the buttons' current padding.
                // This runs once per holder, so it is not added twice.
                if (IconPackManager.get().themeConfig.notification.getBackground_Menu() != null &&
                        IconPackManager.get().themeConfig.notification.getBackground_Menu().getPaddingTop() > 0) {
                    int paddingTopTemp = IconPackManager.get().themeConfig.notification.getBackground_Menu().getPaddingTop();
                    binding.menu.dismiss.setPadding(binding.menu.dismiss.getPaddingLeft(), binding.menu.dismiss.getPaddingTop() + paddingTopTemp, binding.menu.dismiss.getPaddingRight(), binding.menu.dismiss.getPaddingBottom());
                    binding.menu.options.setPadding(binding.menu.options.getPaddingLeft(), binding.menu.options.getPaddingTop() + paddingTopTemp, binding.menu.options.getPaddingRight(), binding.menu.options.getPaddingBottom());
                }
                binding.menu.dismissBg.setBg(IconPackManager.get().themeConfig.notification.getBackground_Menu());
                binding.menu.optionsBg.setBg(IconPackManager.get().themeConfig.notification.getBackground_Menu());
            }
            //font
            binding.title.setTextColor(AppPreferences.getInstance().getNotificationTitleColor());
            binding.time.setTextColor(AppPreferences.getInstance().getNotificationTimeColor());
            binding.message.setTextColor(AppPreferences.getInstance().getNotificationMessageColor());
            binding.menu.options.setTextColor(AppPreferences.getInstance().getNotificationMessageColor());
            binding.menu.dismiss.setTextColor(AppPreferences.getInstance().getNotificationMessageColor());
        }

        private void onItemClick(View view) {
            // For the header, or for a holder with no position (NO_POSITION is -1, giving -2), the
            // result is negative and the click is ignored.
            int i = getBindingAdapterPosition() - 1;
            if (i < 0) return;
            try {
                // Only the first notification of the entry is passed to the listener. An entry
                // with an empty list throws here and the catch logs it, with nothing removed.
                StatusBarNotification sbn = items.get(i).getList().get(0);
                if (sbn != null) {
                    if (actionListener != null)
                        actionListener.onNotificationClicked(sbn);
                }
                // The entry is removed from the list after the listener has been told; its row is
                // one below it, under the header.
                items.remove(i);
                notifyItemRemoved(i + 1);
            } catch (Exception e) {
                Logger.logException("itemHolder", e);
            }
        }

        /**
         * Unlike a content click, this leaves the entry in the list.
         */
        private void onOptionsClick(View view) {
            int i = getBindingAdapterPosition() - 1;
            if (i < 0) return;
            try {
                StatusBarNotification sbn = items.get(i).getList().get(0);
                if (sbn != null) {
                    if (actionListener != null)
                        actionListener.onNotificationOptionsClicked(sbn);
                }
            } catch (Exception e) {
                Logger.logException("itemHolder options", e);
            }
        }

        private void onDismissClick(View view) {
            dismissItem(this);
        }
    }


    /**
     * Cancels every notification in the entry, removes the entry, and drops a TITLE_OLD marker
     * left at the end. For example, [X, TITLE_OLD, Y] with Y dismissed becomes [X, TITLE_OLD],
     * then [X]. notifyDataSetChanged rebinds every row, with no per-row removal animation.
     */
    public void dismissItem(RecyclerView.ViewHolder viewHolder) {
        try {
            // There is no position check here. A holder with no position gives a negative index,
            // get throws, and the outer catch logs it with nothing removed.
            int i = viewHolder.getBindingAdapterPosition() - 1;
            for (StatusBarNotification sbn : items.get(i).getList()) {
                // When the service is null, nothing is cancelled, but the entry is still removed
                // from the list below.
                if (NotificationServiceCustom.myService != null) {
                    NotificationServiceCustom.myService.cancelNotification(sbn.getKey());
                }
            }
            items.remove(i);
            try {
                // Only the last entry is checked, so a marker that still has old entries after it
                // stays.
                if (items.size() > 0) {
                    SbnExtNew item = items.get(items.size() - 1);
                    if (item.getType() == SbnExtNew.ITEM_TYPE.TITLE_OLD) {
                        items.remove(item);
                    }
                }
            } catch (Exception e) {
                Logger.logException("onSwipe Notification Adapter 0", e);
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            Logger.logException("onSwipe Notification Adapter", e);
        }
    }


    /**
     * Holder for a collapsed group of several notifications from one package. Its styling mirrors
     * NotificationHolder but uses the pack's group background.
     */
    class GroupHolder extends RecyclerView.ViewHolder {
        private GroupBinding binding;

        public GroupHolder(GroupBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            binding.content.setOnClickListener(this::onExpandClick);
            binding.menu.options.setOnClickListener(this::onOptionsClick);
            binding.menu.dismiss.setOnClickListener(this::onDismissClick);

            // Labelled as clear-all because dismissItem cancels every notification in the group,
            // not just the first.
            binding.menu.dismiss.setText(R.string.nc_clear_all);

            if (IconPackManager.get().customIconPack()) {
                binding.title.applyTypeface(
                        IconPackManager.get().themeConfig.notification.item_title_typeface,
                        IconPackManager.get().themeConfig.notification.item_title_typeface_ext);
                binding.time.applyTypeface(
                        IconPackManager.get().themeConfig.notification.item_time_typeface,
                        IconPackManager.get().themeConfig.notification.item_time_typeface_ext);
                binding.message.applyTypeface(
                        IconPackManager.get().themeConfig.notification.item_des_typeface,
                        IconPackManager.get().themeConfig.notification.item_des_typeface_ext);
                binding.menu.options.applyTypeface(
                        IconPackManager.get().themeConfig.notification.item_des_typeface,
                        IconPackManager.get().themeConfig.notification.item_des_typeface_ext);
                binding.menu.dismiss.applyTypeface(
                        IconPackManager.get().themeConfig.notification.item_des_typeface,
                        IconPackManager.get().themeConfig.notification.item_des_typeface_ext);

                if (IconPackManager.get().themeConfig.notification.getBackground_group() != null &&
                        IconPackManager.get().themeConfig.notification.getBackground_group().getPaddingTop() > 0) {
                    ViewGroup.LayoutParams lp = binding.topSpace.getLayoutParams();
                    ((LinearLayout.LayoutParams) lp).height = IconPackManager.get().themeConfig.notification.getBackground_group().getPaddingTop();
                    binding.topSpace.setLayoutParams(lp);
                }
                binding.background.setBg(IconPackManager.get().themeConfig.notification.getBackground_group());

                if (IconPackManager.get().themeConfig.notification.getBackground_Menu() != null &&
                        IconPackManager.get().themeConfig.notification.getBackground_Menu().getPaddingTop() > 0) {
                    int paddingTopTemp = IconPackManager.get().themeConfig.notification.getBackground_Menu().getPaddingTop();
                    binding.menu.dismiss.setPadding(binding.menu.dismiss.getPaddingLeft(), binding.menu.dismiss.getPaddingTop() + paddingTopTemp, binding.menu.dismiss.getPaddingRight(), binding.menu.dismiss.getPaddingBottom());
                    binding.menu.options.setPadding(binding.menu.options.getPaddingLeft(), binding.menu.options.getPaddingTop() + paddingTopTemp, binding.menu.options.getPaddingRight(), binding.menu.options.getPaddingBottom());
                }
                binding.menu.dismissBg.setBg(IconPackManager.get().themeConfig.notification.getBackground_Menu());
                binding.menu.optionsBg.setBg(IconPackManager.get().themeConfig.notification.getBackground_Menu());
            }
            //font
            binding.title.setTextColor(AppPreferences.getInstance().getNotificationTitleColor());
            binding.time.setTextColor(AppPreferences.getInstance().getNotificationTimeColor());
            binding.message.setTextColor(AppPreferences.getInstance().getNotificationMessageColor());
            binding.menu.options.setTextColor(AppPreferences.getInstance().getNotificationMessageColor());
            binding.menu.dismiss.setTextColor(AppPreferences.getInstance().getNotificationMessageColor());
        }

        private void onExpandClick(View view) {
            // Also checks the upper bound, so a stale position beyond the list is ignored rather
            // than caught.
            int i = getBindingAdapterPosition() - 1;
            if (i < 0 || items.size() <= i) return;
            try {
                // The listener is told before items changes, so during the callback the group
                // entry is still in the list.
                if (actionListener != null) {
                    actionListener.onGroupExpanded();
                }
                SbnExtNew item = items.get(i);
                // The group entry is replaced by a title entry for the same package, and its
                // notifications are inserted right after it as their own entries. For example, a
                // group at index 2 with three notifications gives a title at 2 and entries at 3 to
                // 5.
                items.set(i, new SbnExtNew(SbnExtNew.ITEM_TYPE.TITLE_GROUP, item.getPackageName()));
                items.addAll(i + 1, item.getListSbnExtNew());
                // Rows sit one below their entries (the header is row 0): the group's row becomes
                // the title, and its notifications' rows follow it. The count comes from
                // getList().size(), so it must equal the number of entries getListSbnExtNew added.
                notifyItemChanged(i + 1);
                notifyItemRangeInserted(i + 2, item.getList().size());
            } catch (Exception e) {
                Logger.logException("expand groupItem", e);
            }
        }

        private void onOptionsClick(View view) {
            int i = getBindingAdapterPosition() - 1;
            if (i < 0 || items.size() <= i) return;
            try {
                SbnExtNew item = items.get(i);
                // Options for a group act on the first notification in its list only.
                StatusBarNotification sbn = item.getList().get(0);
                if (sbn != null) {
                    if (actionListener != null) {
                        actionListener.onNotificationOptionsClicked(sbn);
                    }
                }
            } catch (Exception e) {
                Logger.logException("GroupHolder options", e);
            }
        }

        private void onDismissClick(View view) {
            dismissItem(this);
        }

    }

    /**
     * Title row of an expanded group. The less button folds the following entries back into one
     * entry, and the delete button cancels them and removes the whole run.
     */
    class TitleGroupHolder extends RecyclerView.ViewHolder {
        private TitleGroupBinding binding;

        public TitleGroupHolder(TitleGroupBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            binding.lessButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns unless the tapped row is still a TITLE_GROUP entry, so a row rebound
                    // to another type ignores the tap.
                    int i = getBindingAdapterPosition() - 1;
                    if (i < 0) return;
                    SbnExtNew title = items.get(i);
                    if (title.getType() != SbnExtNew.ITEM_TYPE.TITLE_GROUP) return;

                    // The rebuilt entry is created with the NOTIFICATION type. It collects the
                    // first notification of each entry folded into it.
                    SbnExtNew newSbnExtNew = new SbnExtNew(SbnExtNew.ITEM_TYPE.NOTIFICATION);
                    // Taken before removal so the number of removed entries can be worked out
                    // after the loop.
                    int sizeOld = items.size();
                    int j = 0;
                    // removing shifts the next item into position j
                    for (j = i + 1; j < items.size(); ) {
                        SbnExtNew item = items.get(j);
                        // Folding stops at the first entry that is not a NOTIFICATION entry or
                        // belongs to another package, or at the end of the list.
                        if (item.getType() != SbnExtNew.ITEM_TYPE.NOTIFICATION || !item.getPackageName().equals(title.getPackageName())) {
                            break;
                        }
                        // An entry with an empty list is still removed but adds nothing to the
                        // rebuilt entry.
                        if (item.getList().size() > 0)
                            newSbnExtNew.addSbn(item.getList().get(0));
                        items.remove(item);
                    }
                    // The title's index now holds the rebuilt entry.
                    items.set(i, newSbnExtNew);
                    int sizeNew = items.size();
                    // Items are only removed at index j, so j is still i + 1 after the loop. For
                    // example, a title at 4 with three entries at 5..7 gives sizeOld - sizeNew =
                    // 3. Rows sit one below their entries: the title's row becomes the group, and
                    // the removed entries' rows follow it.
                    notifyItemChanged(i + 1);
                    notifyItemRangeRemoved(j + 1, sizeOld - sizeNew);
                }
            });
            binding.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same guard as the less button: a negative position or an entry that is no
                    // longer a title ends the click.
                    int i = getBindingAdapterPosition() - 1;
                    if (i < 0) return;
                    SbnExtNew title = items.get(i);
                    if (title.getType() != SbnExtNew.ITEM_TYPE.TITLE_GROUP) return;

                    // Starts at the title itself, which shares the package, so the title entry is
                    // removed too. i never advances because each removal moves the next entry to
                    // index i. For example, [A-title, A1, A2, B] tapped at 0 cancels A1 and A2 and
                    // leaves [B].
                    while (i < items.size()) {
                        SbnExtNew entry = items.get(i);
                        if (!entry.getPackageName().equals(title.getPackageName())) {
                            break;
                        }
                        // Only NOTIFICATION entries are cancelled. The title entry is simply
                        // removed, and only the first notification of each entry is cancelled.
                        if (entry.getType() == SbnExtNew.ITEM_TYPE.NOTIFICATION && entry.getList().size() > 0) {
                            StatusBarNotification sbn = entry.getList().get(0);
                            if (NotificationServiceCustom.myService != null) {
                                NotificationServiceCustom.myService.cancelNotification(sbn.getKey());
                            }
                        }
                        items.remove(entry);
                    }
                    // Rebinds every row rather than reporting the removed range.
                    notifyDataSetChanged();
                }
            });

            // With a custom icon pack, the less button's background must be a GradientDrawable, or
            // the cast below throws. The light and dark branches use fixed colors and resources
            // instead.
            if (IconPackManager.get().customIconPack()) {
                binding.appName.setTextColor(IconPackManager.get().themeConfig.notification.getTitle_text_color());
                // Style 0 tints the existing delete icon. Any other value replaces the icon with
                // the one the pack's theme config returns.
                if (IconPackManager.get().themeConfig.notification.title_icon_style == 0) {
                    binding.deleteButton.setColorFilter(IconPackManager.get().themeConfig.notification.getTitle_icon_color());
                } else {
                    binding.deleteButton.setImageDrawable(IconPackManager.get().themeConfig.notification.getTitleIcDelete(R.drawable.nc_delete));
                }
                ((GradientDrawable) binding.lessButton.getBackground()).setColor(IconPackManager.get().themeConfig.notification.getTitle_text_color());
                binding.lessText.setTextColor(IconPackManager.get().themeConfig.notification.getTitle_less_text_color());
                binding.lessIcon.setColorFilter(IconPackManager.get().themeConfig.notification.getTitle_less_text_color());

            } else if (AppPreferences.getInstance().isLightNotification()) {
                binding.deleteButton.setColorFilter(Color.BLACK);
                binding.lessButton.setBackgroundResource(R.drawable.bg_nc_less_button_light);
                binding.lessIcon.setColorFilter(ContextCompat.getColor(context, R.color.nc_less_icon_light));
                binding.lessText.setTextColor(ContextCompat.getColor(context, R.color.nc_less_text_light));
            } else {
                binding.deleteButton.setColorFilter(Color.WHITE);
            }
        }
    }

    /**
     * Footer row for the TITLE_OLD marker. Its delete button clears the whole old section.
     */
    class OldFooterHolder extends RecyclerView.ViewHolder {
        private OldFooterBinding binding;

        public OldFooterHolder(OldFooterBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            binding.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Walks a copy of items. Entries before the marker are kept. The marker and
                    // every entry after it have all their notifications cancelled and are left out
                    // of the new list. For example, [X, TITLE_OLD, Y, Z] becomes [X]. With no
                    // marker, every entry is kept.
                    ArrayList<SbnExtNew> itemsTemp = new ArrayList<>();
                    boolean keepFlag = true;
                    for (SbnExtNew item : new ArrayList<>(items)) {
                        if (item.getType() == SbnExtNew.ITEM_TYPE.TITLE_OLD) {
                            keepFlag = false;
                        }
                        if (keepFlag) {
                            itemsTemp.add(item);
                            continue;
                        }
                        // A failure while cancelling one entry is logged, and the loop goes on
                        // with the next entry.
                        try {
                            for (StatusBarNotification sbn : item.getList()) {
                                if (NotificationServiceCustom.myService != null) {
                                    NotificationServiceCustom.myService.cancelNotification(sbn.getKey());
                                }
                            }
                        } catch (Exception e) {
                            Logger.logException("ivDelete", e);
                        }
                    }

                    // Replaces the list object instead of editing it, so a reference taken earlier
                    // keeps the old entries.
                    items = itemsTemp;
                    notifyDataSetChanged();
                }
            });

            // The title color and delete icon follow the custom icon pack when one is active.
            // Otherwise the delete icon is black for light notifications and white for dark ones.
            if (IconPackManager.get().customIconPack()) {
                binding.title.setTextColor(IconPackManager.get().themeConfig.notification.getTitle_text_color());
                if (IconPackManager.get().themeConfig.notification.title_icon_style == 0) {
                    binding.deleteButton.setColorFilter(IconPackManager.get().themeConfig.notification.getTitle_icon_color());
                } else {
                    binding.deleteButton.setImageDrawable(IconPackManager.get().themeConfig.notification.getTitleIcDelete(R.drawable.nc_delete));
                }
            } else if (AppPreferences.getInstance().isLightNotification()) {
                binding.deleteButton.setColorFilter(Color.BLACK);
            } else {
                binding.deleteButton.setColorFilter(Color.WHITE);
            }
        }
    }

    /**
     * Holder for row 0. All its content is set in onBindViewHolder and through the header
     * reference stored there.
     */
    class HeaderHolder extends RecyclerView.ViewHolder {
        private HeaderBinding binding;

        public HeaderHolder(HeaderBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // An empty listener still makes the header root clickable, so taps on it do nothing.
            binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
    }

    /**
     * Only stores the controller. The header picks it up on its next music update, from a bind of
     * row 0 or from postHeaderMusicUpdate.
     */
    public void setMusicController(MusicController musicController) {
        this.musicController = musicController;
    }
}
