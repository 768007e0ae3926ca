// Small stand-in for androidx.recyclerview's RecyclerView (the library ships only as an AAR).
// It keeps one view holder per adapter item (no recycling), created and bound during measure after a
// notify call, stacks the item views in lines (LinearLayoutManager; GridLayoutManager puts spanCount
// items on a line), applies the ItemDecorations' offsets and drawing, and scrolls along its
// orientation by dragging. Without a layout manager it shows nothing, as the library does.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;

/**
 * Items sit at fixed offsets and the whole content moves with View.scrollTo, so getScrollX and
 * getScrollY change here, whereas the library ignores scrollTo, keeps them at zero and shifts the
 * children instead.
 */
public class RecyclerView extends ViewGroup {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int NO_POSITION = -1;
    public static final long NO_ID = -1;

    private Adapter adapter;
    private LayoutManager layoutManager;
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final List<ViewHolder> holders = new ArrayList<>();
    private final State state = new State();
    private boolean fullUpdate;
    private final BitSet changed = new BitSet();
    private boolean hasFixedSize;
    private int pendingScrollPosition = NO_POSITION;
    private int pendingScrollOffset;
    private int[] lineSizes = new int[0];
    private int contentLength;
    private final int touchSlop;
    private float lastTouch;
    private boolean dragging;

    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            structureChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            changed.set(positionStart, positionStart + itemCount);
            requestLayout();
            invalidate();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            // Inserts, removals and moves rebind every item in place with no animation; the
            // library shifts existing holders and animates the change.
            structureChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            structureChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            structureChanged();
        }
    };

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private void structureChanged() {
        fullUpdate = true;
        requestLayout();
        invalidate();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(observer);
            this.adapter.onDetachedFromRecyclerView(this);
        }
        for (ViewHolder holder : holders) {
            holder.owner = null;
        }
        holders.clear();
        removeAllViews();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
            adapter.onAttachedToRecyclerView(this);
        }
        scrollTo(0, 0);
        structureChanged();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /**
     * A layout manager already attached to another RecyclerView is taken over silently here; the
     * library throws IllegalArgumentException.
     */
    public void setLayoutManager(LayoutManager layout) {
        if (layoutManager != null) layoutManager.recyclerView = null;
        layoutManager = layout;
        if (layout != null) layout.recyclerView = this;
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * Only stored here; the library reads it to avoid a full relayout when adapter changes cannot
     * alter the list's size.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
        this.hasFixedSize = hasFixedSize;
    }

    public boolean hasFixedSize() {
        return hasFixedSize;
    }

    public void addItemDecoration(ItemDecoration decor) {
        addItemDecoration(decor, -1);
    }

    public void addItemDecoration(ItemDecoration decor, int index) {
        if (index < 0) decorations.add(decor);
        else decorations.add(index, decor);
        invalidateItemDecorations();
    }

    public void removeItemDecoration(ItemDecoration decor) {
        decorations.remove(decor);
        invalidateItemDecorations();
    }

    public int getItemDecorationCount() {
        return decorations.size();
    }

    public ItemDecoration getItemDecorationAt(int index) {
        return decorations.get(index);
    }

    public void invalidateItemDecorations() {
        requestLayout();
        invalidate();
    }

    /**
     * Always puts the item at the start edge, clamped to the scroll range; the library's
     * LinearLayoutManager scrolls only as far as needed to bring it into view.
     */
    public void scrollToPosition(int position) {
        pendingScrollPosition = position;
        pendingScrollOffset = 0;
        requestLayout();
    }

    void scrollToPositionWithOffset(int position, int offset) {
        pendingScrollPosition = position;
        pendingScrollOffset = offset;
        requestLayout();
    }

    /**
     * Jumps at once with no animation, unlike the library, which scrolls smoothly.
     */
    public void smoothScrollToPosition(int position) {
        scrollToPosition(position);
    }

    public ViewHolder getChildViewHolder(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        return lp instanceof LayoutParams ? ((LayoutParams) lp).holder : null;
    }

    public int getChildAdapterPosition(View child) {
        ViewHolder holder = getChildViewHolder(child);
        return holder == null ? NO_POSITION : holder.getAdapterPosition();
    }

    public int getChildLayoutPosition(View child) {
        ViewHolder holder = getChildViewHolder(child);
        return holder == null ? NO_POSITION : holder.getLayoutPosition();
    }

    public ViewHolder findViewHolderForAdapterPosition(int position) {
        if (fullUpdate || position < 0 || position >= holders.size()) return null;
        return holders.get(position);
    }

    public ViewHolder findViewHolderForLayoutPosition(int position) {
        return position < 0 || position >= holders.size() ? null : holders.get(position);
    }

    public void getDecoratedBoundsWithMargins(View view, Rect outBounds) {
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        Rect insets = lp.decorInsets;
        outBounds.set(view.getLeft() - insets.left - lp.leftMargin, view.getTop() - insets.top - lp.topMargin,
                view.getRight() + insets.right + lp.rightMargin, view.getBottom() + insets.bottom + lp.bottomMargin);
    }

    private boolean isVertical() {
        return !(layoutManager instanceof LinearLayoutManager)
                || ((LinearLayoutManager) layoutManager).getOrientation() == VERTICAL;
    }

    private int spanCount() {
        return layoutManager instanceof GridLayoutManager ? Math.max(1, ((GridLayoutManager) layoutManager).getSpanCount()) : 1;
    }

    /** Brings the holders in line with the adapter: creates, binds, rebinds and removes item views. */
    private void syncHolders() {
        int count = adapter == null ? 0 : adapter.getItemCount();
        state.itemCount = count;
        for (int i = 0; i < count; i++) {
            int type = adapter.getItemViewType(i);
            ViewHolder holder = i < holders.size() ? holders.get(i) : null;
            if (holder == null || holder.itemViewType != type) {
                ViewHolder created = adapter.createViewHolder(this, type);
                if (holder != null) {
                    holder.owner = null;
                    removeViewInLayout(holder.itemView);
                    holders.set(i, created);
                } else {
                    holders.add(created);
                }
                View view = created.itemView;
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                LayoutParams params = lp == null ? generateDefaultLayoutParams()
                        : lp instanceof LayoutParams ? (LayoutParams) lp : generateLayoutParams(lp);
                params.holder = created;
                created.owner = this;
                addViewInLayout(view, i, params, true);
                holder = created;
            } else if (!fullUpdate && !changed.get(i)) {
                continue;
            }
            adapter.bindViewHolder(holder, i);
        }
        while (holders.size() > count) {
            ViewHolder holder = holders.remove(holders.size() - 1);
            holder.owner = null;
            removeViewInLayout(holder.itemView);
        }
        fullUpdate = false;
        changed.clear();
    }

    private int childSpec(int childSize, int available, boolean known, boolean allowMatch) {
        if (childSize >= 0) return MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY);
        if (!known) return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (childSize == LayoutParams.MATCH_PARENT && allowMatch) {
            return MeasureSpec.makeMeasureSpec(Math.max(0, available), MeasureSpec.EXACTLY);
        }
        return MeasureSpec.makeMeasureSpec(Math.max(0, available), MeasureSpec.AT_MOST);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (layoutManager == null) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                    getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
            return;
        }
        syncHolders();
        boolean vertical = isVertical();
        int span = spanCount();
        int mainSpec = vertical ? heightMeasureSpec : widthMeasureSpec;
        int crossSpec = vertical ? widthMeasureSpec : heightMeasureSpec;
        int mainPadding = vertical ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
        int crossPadding = vertical ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        boolean crossKnown = MeasureSpec.getMode(crossSpec) != MeasureSpec.UNSPECIFIED;
        boolean mainKnown = MeasureSpec.getMode(mainSpec) != MeasureSpec.UNSPECIFIED;
        int cell = (MeasureSpec.getSize(crossSpec) - crossPadding) / span;
        int mainAvailable = MeasureSpec.getSize(mainSpec) - mainPadding;

        int count = holders.size();
        int lines = (count + span - 1) / span;
        lineSizes = new int[lines];
        int usedCross = 0;
        int lineCross = 0;
        for (int i = 0; i < count; i++) {
            View child = holders.get(i).itemView;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            lp.decorInsets.set(0, 0, 0, 0);
            for (ItemDecoration decoration : decorations) {
                Rect rect = new Rect();
                decoration.getItemOffsets(rect, child, this, state);
                lp.decorInsets.left += rect.left;
                lp.decorInsets.top += rect.top;
                lp.decorInsets.right += rect.right;
                lp.decorInsets.bottom += rect.bottom;
            }
            int horizontalExtra = lp.decorInsets.left + lp.decorInsets.right + lp.leftMargin + lp.rightMargin;
            int verticalExtra = lp.decorInsets.top + lp.decorInsets.bottom + lp.topMargin + lp.bottomMargin;
            int crossExtra = vertical ? horizontalExtra : verticalExtra;
            int mainExtra = vertical ? verticalExtra : horizontalExtra;
            int crossSize = vertical ? lp.width : lp.height;
            int mainSize = vertical ? lp.height : lp.width;
            int childCross = childSpec(crossSize, cell - crossExtra, crossKnown, true);
            int childMain = childSpec(mainSize, mainAvailable - mainExtra, mainKnown, true);
            if (mainSize == LayoutParams.WRAP_CONTENT) {
                childMain = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            if (vertical) child.measure(childCross, childMain);
            else child.measure(childMain, childCross);
            int measuredMain = (vertical ? child.getMeasuredHeight() : child.getMeasuredWidth()) + mainExtra;
            int measuredCross = (vertical ? child.getMeasuredWidth() : child.getMeasuredHeight()) + crossExtra;
            int line = i / span;
            lineSizes[line] = Math.max(lineSizes[line], measuredMain);
            lineCross = (i % span == 0 ? 0 : lineCross) + (span > 1 ? Math.max(cell, measuredCross) : measuredCross);
            usedCross = Math.max(usedCross, lineCross);
        }
        contentLength = 0;
        for (int size : lineSizes) contentLength += size;

        int main = resolveSize(contentLength + mainPadding, mainSpec);
        int cross = resolveSize(usedCross + crossPadding, crossSpec);
        if (vertical) setMeasuredDimension(cross, main);
        else setMeasuredDimension(main, cross);
    }

    @Override
    protected void onLayout(boolean changedFrame, int l, int t, int r, int b) {
        if (layoutManager == null) return;
        boolean vertical = isVertical();
        int span = spanCount();
        boolean reverse = layoutManager instanceof LinearLayoutManager && ((LinearLayoutManager) layoutManager).getReverseLayout();
        int crossStart = vertical ? getPaddingLeft() : getPaddingTop();
        int cell = ((vertical ? getWidth() - getPaddingLeft() - getPaddingRight() : getHeight() - getPaddingTop() - getPaddingBottom())) / span;
        int[] lineStarts = new int[lineSizes.length];
        int position = vertical ? getPaddingTop() : getPaddingLeft();
        for (int k = 0; k < lineSizes.length; k++) {
            int line = reverse ? lineSizes.length - 1 - k : k;
            lineStarts[line] = position;
            position += lineSizes[line];
        }
        for (int i = 0; i < holders.size() && i / span < lineStarts.length; i++) {
            View child = holders.get(i).itemView;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int mainPos = lineStarts[i / span];
            int crossPos = crossStart + (i % span) * cell;
            int left = vertical ? crossPos : mainPos;
            int top = vertical ? mainPos : crossPos;
            left += lp.decorInsets.left + lp.leftMargin;
            top += lp.decorInsets.top + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        if (pendingScrollPosition != NO_POSITION && pendingScrollPosition < holders.size()) {
            View target = holders.get(pendingScrollPosition).itemView;
            LayoutParams lp = (LayoutParams) target.getLayoutParams();
            int start = vertical ? target.getTop() - lp.decorInsets.top - lp.topMargin - getPaddingTop()
                    : target.getLeft() - lp.decorInsets.left - lp.leftMargin - getPaddingLeft();
            scrollToOffset(start - pendingScrollOffset);
        } else {
            scrollToOffset(vertical ? getScrollY() : getScrollX());
        }
        pendingScrollPosition = NO_POSITION;
    }

    private int maxScroll() {
        int viewport = isVertical() ? getHeight() - getPaddingTop() - getPaddingBottom() : getWidth() - getPaddingLeft() - getPaddingRight();
        return Math.max(0, contentLength - viewport);
    }

    private void scrollToOffset(int offset) {
        offset = Math.max(0, Math.min(offset, maxScroll()));
        if (isVertical()) scrollTo(0, offset);
        else scrollTo(offset, 0);
    }

    @Override
    protected int computeVerticalScrollRange() {
        return isVertical() ? contentLength : super.computeVerticalScrollRange();
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return isVertical() ? getHeight() - getPaddingTop() - getPaddingBottom() : super.computeVerticalScrollExtent();
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return isVertical() ? super.computeHorizontalScrollRange() : contentLength;
    }

    @Override
    protected int computeHorizontalScrollExtent() {
        return isVertical() ? super.computeHorizontalScrollExtent() : getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private float coordinate(MotionEvent ev) {
        return isVertical() ? ev.getY() : ev.getX();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch = coordinate(ev);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && maxScroll() > 0 && Math.abs(coordinate(ev) - lastTouch) > touchSlop) {
                    dragging = true;
                    lastTouch = coordinate(ev);
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch = coordinate(ev);
                dragging = false;
                return maxScroll() > 0;
            case MotionEvent.ACTION_MOVE:
                float now = coordinate(ev);
                if (!dragging && Math.abs(now - lastTouch) > touchSlop) {
                    dragging = true;
                    lastTouch = now;
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    int current = isVertical() ? getScrollY() : getScrollX();
                    scrollToOffset(current + Math.round(lastTouch - now));
                    lastTouch = now;
                }
                return true;
            // Lifting the finger stops scrolling at once; the library keeps flinging with the
            // release velocity.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        for (ItemDecoration decoration : decorations) {
            decoration.onDraw(c, this, state);
        }
    }

    @Override
    public void draw(Canvas c) {
        super.draw(c);
        for (ItemDecoration decoration : decorations) {
            decoration.onDrawOver(c, this, state);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Gives match-parent across the list for every layout manager; the library asks the layout
        // manager, and its LinearLayoutManager defaults to wrap-content in both directions.
        return isVertical() ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof MarginLayoutParams) return new LayoutParams((MarginLayoutParams) p);
        return new LayoutParams(p);
    }

    public static class LayoutParams extends MarginLayoutParams {
        final Rect decorInsets = new Rect();
        ViewHolder holder;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public int getViewAdapterPosition() {
            return holder == null ? NO_POSITION : holder.getAdapterPosition();
        }

        public int getViewLayoutPosition() {
            return holder == null ? NO_POSITION : holder.getLayoutPosition();
        }
    }

    public static class State {
        int itemCount;

        public int getItemCount() {
            return itemCount;
        }

        /**
         * Always false because no pre-layout pass runs here; the library returns true during the
         * pre-layout pass used for predictive animations.
         */
        public boolean isPreLayout() {
            return false;
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;
        int itemViewType;
        RecyclerView owner;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        /**
         * Gives the last bound position until the next measure, even after inserts or removals;
         * the library adjusts it for pending changes and returns NO_POSITION after
         * notifyDataSetChanged.
         */
        public final int getAdapterPosition() {
            return owner == null ? NO_POSITION : position;
        }

        /**
         * This and getAbsoluteAdapterPosition both equal getAdapterPosition here; in the library
         * the binding position is relative to the nested adapter and differs under ConcatAdapter.
         */
        public final int getBindingAdapterPosition() {
            return getAdapterPosition();
        }

        public final int getAbsoluteAdapterPosition() {
            return getAdapterPosition();
        }

        public final int getLayoutPosition() {
            return position;
        }

        public final int getItemViewType() {
            return itemViewType;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final List<AdapterDataObserver> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
            onBindViewHolder(holder, position);
        }

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return NO_ID;
        }

        public final VH createViewHolder(ViewGroup parent, int viewType) {
            VH holder = onCreateViewHolder(parent, viewType);
            holder.itemViewType = viewType;
            return holder;
        }

        public final void bindViewHolder(VH holder, int position) {
            holder.position = position;
            // Payloads from notifyItemChanged never reach the adapter here, because the list is
            // always empty; the library passes them on.
            onBindViewHolder(holder, position, Collections.emptyList());
        }

        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        }

        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        }

        /**
         * A second registration of the same observer is ignored here; the library throws
         * IllegalStateException.
         */
        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            if (!observers.contains(observer)) observers.add(observer);
        }

        /**
         * Removing an observer that is not registered does nothing here; the library throws
         * IllegalStateException.
         */
        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            observers.remove(observer);
        }

        public final boolean hasObservers() {
            return !observers.isEmpty();
        }

        public final void notifyDataSetChanged() {
            for (AdapterDataObserver o : new ArrayList<>(observers)) o.onChanged();
        }

        public final void notifyItemChanged(int position) {
            notifyItemRangeChanged(position, 1);
        }

        public final void notifyItemChanged(int position, Object payload) {
            notifyItemRangeChanged(position, 1, payload);
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            for (AdapterDataObserver o : new ArrayList<>(observers)) o.onItemRangeChanged(positionStart, itemCount);
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount, Object payload) {
            for (AdapterDataObserver o : new ArrayList<>(observers)) o.onItemRangeChanged(positionStart, itemCount, payload);
        }

        public final void notifyItemInserted(int position) {
            notifyItemRangeInserted(position, 1);
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            for (AdapterDataObserver o : new ArrayList<>(observers)) o.onItemRangeInserted(positionStart, itemCount);
        }

        public final void notifyItemRemoved(int position) {
            notifyItemRangeRemoved(position, 1);
        }

        public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
            for (AdapterDataObserver o : new ArrayList<>(observers)) o.onItemRangeRemoved(positionStart, itemCount);
        }

        public final void notifyItemMoved(int fromPosition, int toPosition) {
            for (AdapterDataObserver o : new ArrayList<>(observers)) o.onItemRangeMoved(fromPosition, toPosition, 1);
        }
    }

    public abstract static class AdapterDataObserver {
        public void onChanged() {
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
        }

        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            onItemRangeChanged(positionStart, itemCount);
        }

        public void onItemRangeInserted(int positionStart, int itemCount) {
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
        }

        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        }
    }

    public abstract static class ItemDecoration {
        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }

        public void onDrawOver(Canvas c, RecyclerView parent, State state) {
        }

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        public void scrollToPosition(int position) {
            if (recyclerView != null) recyclerView.scrollToPosition(position);
        }

        public int getItemCount() {
            Adapter adapter = recyclerView == null ? null : recyclerView.getAdapter();
            return adapter == null ? 0 : adapter.getItemCount();
        }

        public int getChildCount() {
            return recyclerView == null ? 0 : recyclerView.getChildCount();
        }

        public View getChildAt(int index) {
            return recyclerView == null ? null : recyclerView.getChildAt(index);
        }

        /**
         * Finds a view for any item position, since every item has a child here; the library
         * returns null for positions that are not laid out.
         */
        public View findViewByPosition(int position) {
            ViewHolder holder = recyclerView == null ? null : recyclerView.findViewHolderForLayoutPosition(position);
            return holder == null ? null : holder.itemView;
        }
    }
}
