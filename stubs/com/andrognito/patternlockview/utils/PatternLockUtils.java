// Stand-in for the pattern-lock library's utils (com.andrognito.patternlockview.utils), which can't
// be had here: turns a drawn pattern into the text that is stored and compared.
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public class PatternLockUtils {

    /** The dots' ids (0 to 8, row by row) in the order they were drawn, e.g. "0124". */
    public static String patternToString(PatternLockView view, List<PatternLockView.Dot> list) {
        if (list == null) return "";
        StringBuilder result = new StringBuilder();
        for (PatternLockView.Dot dot : list) result.append(dot.getId());
        return result.toString();
    }
}
