/*
 * A pager that keeps visited page indices in pageHistory and steps back through them. Entries are
 * added by outside callers.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.helper;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayDeque;
import java.util.Deque;

public class SetupViewPager extends ScrollDisabledViewPager {

    public final Deque<Integer> pageHistory = new ArrayDeque<Integer>();

    public SetupViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Drops the last entry (the current page) and moves to the new last one; history [0, 2, 3]
     * becomes [0, 2] and shows page 2. Returns false with nothing to go back to, and a sole entry
     * is removed in that case.
     */
    public boolean goToPreviousPage() {
        if (0 == pageHistory.size())
            return false;
        pageHistory.removeLast();
        if (0 == pageHistory.size())
            return false;

        this.setCurrentItem(pageHistory.getLast());
        return true;
    }
}
