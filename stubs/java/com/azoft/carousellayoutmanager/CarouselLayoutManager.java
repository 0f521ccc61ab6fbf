/*
 * Stand-in for the carousel library com.azoft.carousellayoutmanager (not served by any registry):
 * a RecyclerView layout manager that puts one item in the centre and its neighbours on both
 * sides, one item size apart, along its orientation. The items are taken to be all of the size of
 * the first one. Scrolling moves the items past the centre; with circle layout the list wraps
 * around, otherwise it stops at the first and last item. The item nearest the centre is the
 * selected one, and the listeners hear of every change of it.
 */
package com.azoft.carousellayoutmanager;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CarouselLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int INVALID_POSITION = RecyclerView.NO_POSITION;

    public interface OnCenterItemSelectionListener {
        void onCenterItemChanged(int adapterPosition);
    }

    private final int orientation;
    private final boolean circleLayout;
    private final List<OnCenterItemSelectionListener> selectionListeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CarouselZoomPostLayoutListener postLayoutListener;

    /** Pixels scrolled along the orientation: item i is centred when this is i times the item size. */
    private int scrollOffset;
    private int itemWidth;
    private int itemHeight;
    private int pendingPosition = INVALID_POSITION;
    private int selectedPosition = INVALID_POSITION;

    public CarouselLayoutManager(int orientation, boolean circleLayout) {
        this.orientation = orientation;
        this.circleLayout = circleLayout;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setPostLayoutListener(CarouselZoomPostLayoutListener postLayoutListener) {
        this.postLayoutListener = postLayoutListener;
        requestLayout();
    }

    public void addOnItemSelectionListener(OnCenterItemSelectionListener listener) {
        selectionListeners.add(listener);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public boolean canScrollHorizontally() {
        return getChildCount() != 0 && orientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return getChildCount() != 0 && orientation == VERTICAL;
    }

    @Override
    public void scrollToPosition(int position) {
        if (position < 0) return;
        pendingPosition = position;
        requestLayout();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int itemCount = state.getItemCount();
        if (itemCount == 0) {
            removeAndRecycleAllViews(recycler);
            selectedPosition = INVALID_POSITION;
            return;
        }
        if (state.isPreLayout()) return;

        // Measures the first item to learn the size every item is laid out with.
        detachAndScrapAttachedViews(recycler);
        View first = recycler.getViewForPosition(0);
        addView(first);
        measureChildWithMargins(first, 0, 0);
        itemWidth = getDecoratedMeasuredWidth(first);
        itemHeight = getDecoratedMeasuredHeight(first);
        detachAndScrapView(first, recycler);

        if (pendingPosition != INVALID_POSITION) {
            scrollOffset = Math.min(pendingPosition, itemCount - 1) * itemSize();
            pendingPosition = INVALID_POSITION;
        }
        scrollOffset = boundedOffset(scrollOffset, itemCount);
        fill(recycler, itemCount);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return orientation == HORIZONTAL ? scrollBy(dx, recycler, state) : 0;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return orientation == VERTICAL ? scrollBy(dy, recycler, state) : 0;
    }

    /**
     * The adapter position of the item nearest the centre, or INVALID_POSITION while there is none.
     */
    public int getCenterItemPosition() {
        int itemCount = getItemCount();
        if (itemCount == 0 || itemSize() == 0) return INVALID_POSITION;
        int position = Math.round((float) scrollOffset / itemSize());
        return circleLayout ? mod(position, itemCount) : Math.max(0, Math.min(position, itemCount - 1));
    }

    /**
     * The signed distance in pixels to scroll so that the item nearest the centre sits exactly in it.
     */
    public int getOffsetToCenterItem() {
        if (itemSize() == 0) return 0;
        int nearest = Math.round((float) scrollOffset / itemSize()) * itemSize();
        return (circleLayout ? nearest : boundedOffset(nearest, getItemCount())) - scrollOffset;
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int itemCount = state.getItemCount();
        if (getChildCount() == 0 || itemCount == 0 || delta == 0 || itemSize() == 0) return 0;
        int newOffset = scrollOffset + delta;
        int consumed = circleLayout ? delta : boundedOffset(newOffset, itemCount) - scrollOffset;
        scrollOffset = boundedOffset(newOffset, itemCount);
        fill(recycler, itemCount);
        return consumed;
    }

    /** Wraps the offset around the list with circle layout, else keeps it between the first and last item. */
    private int boundedOffset(int offset, int itemCount) {
        if (itemCount == 0) return 0;
        if (circleLayout) return mod(offset, itemCount * itemSize());
        return Math.max(0, Math.min(offset, (itemCount - 1) * itemSize()));
    }

    /** The remainder of value by divisor, never negative (Math.floorMod needs API 24). */
    private static int mod(int value, int divisor) {
        return ((value % divisor) + divisor) % divisor;
    }

    private int itemSize() {
        return orientation == HORIZONTAL ? itemWidth : itemHeight;
    }

    private void fill(RecyclerView.Recycler recycler, int itemCount) {
        detachAndScrapAttachedViews(recycler);
        int itemSize = itemSize();
        if (itemSize == 0) return;

        float center = (float) scrollOffset / itemSize;
        int extent = orientation == HORIZONTAL
                ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
        int sideCount = (int) Math.ceil(extent / 2f / itemSize) + 1;

        // Candidate slots, nearest the centre first; with circle layout each adapter position
        // appears once, in the slot nearest the centre.
        List<Integer> slots = new ArrayList<>();
        for (int slot = (int) Math.floor(center) - sideCount; slot <= (int) Math.ceil(center) + sideCount; slot++) {
            slots.add(slot);
        }
        Collections.sort(slots, (a, b) -> Float.compare(Math.abs(a - center), Math.abs(b - center)));
        List<Integer> shown = new ArrayList<>();
        Set<Integer> positions = new HashSet<>();
        for (int slot : slots) {
            int position = circleLayout ? mod(slot, itemCount) : slot;
            if (position < 0 || position >= itemCount || !positions.add(position)) continue;
            shown.add(slot);
        }

        // Farthest first, so the items nearer the centre are drawn over them.
        int centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        for (int i = shown.size() - 1; i >= 0; i--) {
            int slot = shown.get(i);
            float diff = slot - center;
            View child = recycler.getViewForPosition(circleLayout ? mod(slot, itemCount) : slot);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int left, top;
            if (orientation == HORIZONTAL) {
                left = Math.round(centerX + diff * itemSize - itemWidth / 2f);
                top = centerY - itemHeight / 2;
            } else {
                left = centerX - itemWidth / 2;
                top = Math.round(centerY + diff * itemSize - itemHeight / 2f);
            }
            layoutDecoratedWithMargins(child, left, top, left + itemWidth, top + itemHeight);

            ItemTransformation transformation = postLayoutListener != null
                    ? postLayoutListener.transformChild(child, diff, orientation)
                    : new ItemTransformation(1, 1, 0, 0);
            child.setScaleX(transformation.scaleX);
            child.setScaleY(transformation.scaleY);
            child.setTranslationX(transformation.translationX);
            child.setTranslationY(transformation.translationY);
        }

        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
        notifySelection(getCenterItemPosition());
    }

    /**
     * Listeners hear of a change after the layout or scroll step that made it, since they may
     * change the adapter or scroll again.
     */
    private void notifySelection(int centerPosition) {
        if (centerPosition == selectedPosition) return;
        selectedPosition = centerPosition;
        mainHandler.post(() -> {
            for (OnCenterItemSelectionListener listener : new ArrayList<>(selectionListeners)) {
                listener.onCenterItemChanged(centerPosition);
            }
        });
    }
}
