package com.ralrefen.openlauncher.widget;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrefen.openlauncher.theme.IconPackManager;

import music.MusicController;

/**
 * The top of the notification centre and lock screen: the time, the date and, while something
 * plays, a card with its title and artist.
 */
public class NHeader extends LinearLayout {

    private final TextView time;
    private final TextView date;
    private final TextView media;
    private MusicController music;
    private boolean themeColors;

    public NHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        time = text(48);
        date = text(16);
        media = text(14);
        media.setVisibility(GONE);
        applyThemeColors(false);
    }

    private TextView text(int sp) {
        TextView view = new TextView(getContext());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    public void setTimeAndDate(String timeText, String dateText) {
        time.setText(timeText);
        date.setText(dateText);
    }

    /** Shows the media card while something plays, with what the controller says plays. */
    public void updateMusic(boolean isPlaying, MusicController musicController) {
        music = musicController;
        media.setVisibility(isPlaying ? VISIBLE : GONE);
        refresh();
    }

    /** Reads the playing title and artist again. */
    public void refresh() {
        MediaController controller = music == null ? null : music.getController();
        MediaMetadata metadata = controller == null ? null : controller.getMetadata();
        if (metadata == null) {
            media.setText("");
            return;
        }
        String title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
        String artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
        media.setText(artist == null ? title : title + " · " + artist);
    }

    /** Whether the theme's title colour (rather than plain white) is used, from the next draw. */
    public void setThemeColors(boolean useThemeColors) {
        themeColors = useThemeColors;
    }

    public void applyThemeColors(boolean useThemeColors) {
        themeColors = useThemeColors;
        int color = themeColors ? IconPackManager.get().themeConfig.notification.getTitle_text_color() : Color.WHITE;
        for (TextView view : new TextView[]{time, date, media}) view.setTextColor(color);
    }
}
