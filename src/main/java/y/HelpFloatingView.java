package y;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.ralrefen.openlauncher.R;

/** A help bubble at the top of the screen: pull down here to open the control centre. */
public class HelpFloatingView extends TextView {

    public HelpFloatingView(Context context) {
        super(context);
        setText(R.string.help_pull_down);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.argb(200, 0, 122, 255));
        setOnClickListener(v -> setVisibility(GONE));
    }
}
