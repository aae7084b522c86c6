// Stand-in for IndicatorSeekBar's move report (com.warkiz.widget), which no registry here serves: the app reads nothing from it.
package com.warkiz.widget;

/** Handed to {@link OnSeekChangeListener#onSeeking} on each move. */
public class SeekParams {
}
