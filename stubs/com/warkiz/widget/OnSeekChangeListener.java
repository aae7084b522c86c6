// Stand-in for IndicatorSeekBar's listener (com.warkiz.widget), which no registry here serves.
package com.warkiz.widget;

/** Told of a drag on an {@link IndicatorSeekBar}. */
public interface OnSeekChangeListener {

    /** The progress moved. */
    void onSeeking(SeekParams seekParams);

    /** A drag started. */
    void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar);

    /** A drag ended. */
    void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar);
}
