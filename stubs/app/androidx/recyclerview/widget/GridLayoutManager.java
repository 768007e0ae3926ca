// Small stand-in for androidx.recyclerview's GridLayoutManager: like LinearLayoutManager, with
// spanCount equal cells on each line.
package androidx.recyclerview.widget;

import android.content.Context;

/**
 * Each item fills exactly one cell here; the library lets items span several cells.
 */
public class GridLayoutManager extends LinearLayoutManager {

    private int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        this(context, spanCount, VERTICAL, false);
    }

    public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        setSpanCount(spanCount);
    }

    public int getSpanCount() {
        return spanCount;
    }

    public void setSpanCount(int spanCount) {
        if (spanCount < 1) {
            throw new IllegalArgumentException("Span count should be at least 1. Provided " + spanCount);
        }
        this.spanCount = spanCount;
        if (recyclerView != null) recyclerView.requestLayout();
    }
}
