// Stand-in for IndicatorSeekBar's listener (com.warkiz.widget), which no registry here serves; method names as the app calls them.
package com.warkiz.widget;

/** Told of a drag on an {@link IndicatorSeekBar}. */
public interface OnSeekChangeListener {

    /** The progress moved. */
    void onSeeking(SeekParams seekParams);

    /** A drag started. */
    void a(IndicatorSeekBar indicatorSeekBar);

    /** A drag ended. */
    void b(IndicatorSeekBar indicatorSeekBar);
}
