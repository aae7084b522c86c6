/*
 * Builds a PIN pad in code: a message, a row of dots and a four-by-three grid of keys. Digit taps
 * go through type(), which appends to the input buffer up to the mode's length (4 or 6) and then
 * hands the whole PIN to the listener; the delete key drops the last digit. Every change of input,
 * mode or error state ends in showDots(), which redraws the dots from that state. set4Digit and
 * reset clear the buffer, and reset(true) marks a wrong entry.
 */
package com.ralrefen.openlauncher.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrefen.openlauncher.R;

import keyboard.PinKeyboardListener;

/**
 * A PIN pad: a message, a row of dots (one per digit of the PIN, filled as digits are typed) and
 * the keys 1 to 9, 0 and delete. Each digit key carries its digit as its tag. When as many digits as
 * the mode asks for (4 or 6) are typed, the listener gets the PIN.
 */
public class KeyBoardPIN extends LinearLayout {

    private static final int ERROR_COLOR = Color.rgb(255, 59, 48);

    private final TextView message;
    private final LinearLayout dots;
    /**
     * The digits typed so far; never longer than the current mode's length, since type() refuses
     * more.
     */
    private final StringBuilder input = new StringBuilder();
    private PinKeyboardListener listener;
    private boolean fourDigit = true;
    /**
     * Set by reset(true) and cleared by the next digit, so the red dots last until typing starts
     * again.
     */
    private boolean error;

    public KeyBoardPIN(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        message.setTextColor(Color.WHITE);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        message.setText(R.string.type_new_pin);
        addView(message, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        dots = new LinearLayout(context);
        dots.setGravity(Gravity.CENTER);
        LayoutParams dotsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dotsParams.setMargins(0, dp(16), 0, dp(24));
        addView(dots, dotsParams);
        // Twelve labels laid out row by row at index row * 3 + column; the empty label becomes a
        // blank cell under 7, and the last label, not a digit, becomes the delete key.
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "\u232B"};
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int column = 0; column < 3; column++) line.addView(key(keys[row * 3 + column]));
            addView(line, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        // Draws the dots once at the start, so the default four hollow dots show before anything
        // is typed.
        showDots();
    }

    private int dp(int value) {
        // Converts density-independent pixels to pixels; the int cast truncates, so at density
        // 2.625, 14 dp gives 36 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private TextView key(final String label) {
        TextView key = new TextView(getContext());
        key.setText(label);
        key.setGravity(Gravity.CENTER);
        key.setTextColor(Color.WHITE);
        key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        LayoutParams params = new LayoutParams(dp(72), dp(72));
        params.setMargins(dp(10), dp(6), dp(10), dp(6));
        key.setLayoutParams(params);
        // The blank cell keeps its 72 dp size so 0 stays in the middle column, but it gets no
        // background and no click handler.
        if (label.isEmpty()) return key;
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.argb(60, 255, 255, 255));
        key.setBackground(circle);
        if (Character.isDigit(label.charAt(0))) {
            key.setTag(label);
            key.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    type(label);
                }
            });
        } else {
            key.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting on an empty buffer does nothing, and the error flag is left as it
                    // is.
                    if (input.length() > 0) input.deleteCharAt(input.length() - 1);
                    showDots();
                }
            });
        }
        return key;
    }

    private void type(String digit) {
        // Example in 4-digit mode: after 1, 2, 3 the buffer holds "123"; tapping 4 makes it "1234"
        // and calls onDone("1234"), and a fifth tap returns here until reset or delete shortens
        // the buffer.
        int length = fourDigit ? 4 : 6;
        if (input.length() >= length) return;
        error = false;
        input.append(digit);
        showDots();
        // The listener is called only on the tap that reaches the exact length; with no listener
        // set, the full PIN just waits.
        if (input.length() == length && listener != null) listener.onDone(input.toString());
    }

    /** One dot per digit of the mode: filled for each typed digit, red after a wrong entry. */
    private void showDots() {
        int length = fourDigit ? 4 : 6;
        while (dots.getChildCount() > length) dots.removeViewAt(dots.getChildCount() - 1);
        while (dots.getChildCount() < length) {
            LayoutParams params = new LayoutParams(dp(14), dp(14));
            params.setMargins(dp(8), 0, dp(8), 0);
            dots.addView(new View(getContext()), params);
        }
        int color = error ? ERROR_COLOR : Color.WHITE;
        for (int i = 0; i < length; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setStroke(dp(1), color);
            // Each dot gets a new drawable: outlined in the colour and filled for positions
            // already typed, so in 6-digit mode with two digits typed, two are filled and four
            // stay hollow.
            dot.setColor(i < input.length() ? color : Color.TRANSPARENT);
            dots.getChildAt(i).setBackground(dot);
        }
    }

    public void setKeyBoardPINListener(PinKeyboardListener listener) {
        this.listener = listener;
    }

    public void setMsg(String msg) {
        message.setText(msg);
    }

    /** Switches between 4 and 6 digits; what was typed is cleared. */
    public void set4Digit(boolean fourDigit) {
        this.fourDigit = fourDigit;
        // Digits typed for the old length are dropped along with the old length.
        reset(false);
    }

    public boolean is4Digit() {
        return fourDigit;
    }

    /** Clears what was typed; with error the dots show red until the next digit. */
    public void reset(boolean error) {
        this.error = error;
        input.setLength(0);
        showDots();
    }
}
