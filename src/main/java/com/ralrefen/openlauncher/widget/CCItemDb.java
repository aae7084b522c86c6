package com.ralrefen.openlauncher.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.ralrefen.openlauncher.R;

/**
 * A control-centre tile (the recorder's among them): its look is set by type, 1 the control
 * centre's, 2 the recording sheet's, and it shows whether its item is active.
 */
public class CCItemDb extends AppCompatImageView {

    /** The tile's state. */
    public static class TileState {
        public boolean active;
    }

    public final TileState item = new TileState();
    private int type = 1;

    public CCItemDb(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(int type) {
        this.type = type;
        update();
    }

    /** Shows the item's state: active (recording) or idle. */
    public void update() {
        setBackgroundResource(type == 2 ? R.drawable.bg_tile_sheet : R.drawable.bg_tile_cc);
        setImageResource(item.active ? R.drawable.ic_record_active : R.drawable.ic_record_idle);
    }

    /** Back to idle. */
    public void reset() {
        item.active = false;
        update();
    }
}
