package com.ralrefen.openlauncher.al;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.ralrefen.openlauncher.model.App;
import com.alnolor.base.view.TextViewExt;

import java.util.ArrayList;

import app.core.AppDatabase;

public class FastScrollView extends TextViewExt {

    private int selectedIndex = -1;
    private FastScrollListener listener;
    private final ArrayList<String> letters = new ArrayList<>();

    public FastScrollView(Context context, @Nullable AttributeSet set) {
        super(context, set);
        init();
    }

    /**
     * Builds one line per distinct first character, in the order apps are listed. The letters list
     * and the text lines must stay aligned, because touches map to letters by equal-height
     * sections. An exception stops the update, and the text then shows the letters read so far.
     */
    public void updateLetters() {
        try {
            letters.clear();
            StringBuilder sb = new StringBuilder();
            for (App app : AppDatabase.getInstance(getContext()).getLibraryApps()) {
                if (!letters.contains(app.getFirstChar())) {
                    letters.add(app.getFirstChar());
                    if (sb.length() != 0) {
                        sb.append("\n");
                    }
                    sb.append(app.getFirstChar());
                }
            }
            setText(sb.toString());
        } catch (Exception e) {
            setText(TextUtils.join("\n", letters));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            selectedIndex = -1;
        }

        // Touches dragged above or below the view are consumed but select nothing.
        if (event.getY() < 0 || event.getY() > getHeight()) {
            return true;
        }
        // With height 520 and 26 letters, each section is 20 px, so y=45 gives index 2. With no
        // letters, the division gives infinity and index 0, which the size check below rejects.
        float sectionSize = ((float) getHeight()) / letters.size();
        int index = (int) (event.getY() / sectionSize);
        // Reports only when the section changes, so a drag fires once per letter. Resetting on
        // ACTION_DOWN lets a new tap on the same letter fire again.
        if (index != selectedIndex && listener != null && letters.size() > index) {
            selectedIndex = index;
            listener.onLetterSelected(letters.get(index));
        }
        return true;
    }

    private void init() {

    }

    public void setFastScrollViewListener(FastScrollListener listener) {
        this.listener = listener;
    }

    public interface FastScrollListener {
        void onLetterSelected(String letter);
    }
}
