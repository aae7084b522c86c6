// Stand-in for the pattern-lock library's listener (com.andrognito.patternlockview.listener), which
// can't be had here: what PatternLockView reports while a pattern is drawn.
package com.andrognito.patternlockview.listener;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public interface PatternLockViewListener {
    void onStarted();

    void onProgress(List<PatternLockView.Dot> list);

    void onComplete(List<PatternLockView.Dot> list);

    void onCleared();
}
