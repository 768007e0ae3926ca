// Small stand-in for androidx.recyclerview's LinearLayoutManager: tells the stand-in RecyclerView to
// stack its items in one line along the orientation (optionally in reverse order).
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;

/**
 * Reversing only flips the line order from the start edge, so a short list stays at the top,
 * whereas the library anchors reversed items to the end.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    private int orientation;
    private boolean reverseLayout;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        setOrientation(orientation);
        this.reverseLayout = reverseLayout;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation:" + orientation);
        }
        this.orientation = orientation;
        if (recyclerView != null) recyclerView.requestLayout();
    }

    public boolean getReverseLayout() {
        return reverseLayout;
    }

    public void setReverseLayout(boolean reverseLayout) {
        this.reverseLayout = reverseLayout;
        if (recyclerView != null) recyclerView.requestLayout();
    }

    public boolean canScrollVertically() {
        return orientation == VERTICAL;
    }

    public boolean canScrollHorizontally() {
        return orientation == HORIZONTAL;
    }

    public void scrollToPositionWithOffset(int position, int offset) {
        if (recyclerView != null) recyclerView.scrollToPositionWithOffset(position, offset);
    }

    public int findFirstVisibleItemPosition() {
        for (int i = 0; i < getItemCount(); i++) {
            if (isVisible(findViewByPosition(i))) return i;
        }
        return RecyclerView.NO_POSITION;
    }

    public int findLastVisibleItemPosition() {
        for (int i = getItemCount() - 1; i >= 0; i--) {
            if (isVisible(findViewByPosition(i))) return i;
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Padding counts as visible here; the library checks against the padded area.
     */
    private boolean isVisible(View child) {
        if (child == null || recyclerView == null) return false;
        if (orientation == VERTICAL) {
            int top = recyclerView.getScrollY();
            return child.getBottom() > top && child.getTop() < top + recyclerView.getHeight();
        }
        int left = recyclerView.getScrollX();
        return child.getRight() > left && child.getLeft() < left + recyclerView.getWidth();
    }
}
