// Stand-in for the pattern-lock library's listener (com.andrognito.patternlockview.listener), under
// the name the code imports: what PatternLockView reports while a pattern is drawn.
package listener;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public interface PatternListener {
    void onStarted();

    void onProgress(List<PatternLockView.Dot> list);

    void onComplete(List<PatternLockView.Dot> list);

    void onCleared();
}
