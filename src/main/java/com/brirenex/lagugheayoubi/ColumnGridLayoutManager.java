/*
 * Extends a grid layout manager so the column count can change to fit the RecyclerView's width
 * when DisplayUtils reports adaptive columns. The count is recalculated on attach, starting from
 * the requested count stored in spanCount. If the view has no width yet, a one-shot global layout
 * listener waits for layout and then recalculates.
 */
package com.brirenex.lagugheayoubi;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * Kept in step by setSpanCount and used as the starting count when the span count is
     * recalculated. The adapted count is set past that override, so this stays the requested one.
     */
    protected int spanCount;
    /**
     * Weak, so the manager does not keep a detached view alive; it is cleared on detach.
     */
    protected WeakReference<RecyclerView> recyclerView = new WeakReference<RecyclerView>(null);

    public ColumnGridLayoutManager(final Context context, final int columns) {
        super(context, columns);
    }

    /**
     * Picks the count, from the requested one up to eight more, whose column width is closest to
     * the reference width divided by the requested count. It never picks fewer columns than
     * requested. With reference 1200, 3 columns and width 2000, the threshold is 400. The
     * differences are 266 for 3, 100 for 4 and 0 for 5; then 67 for 6 is worse, so the loop stops
     * and 5 is returned.
     */
    protected final int calculateSpanCount(final int columns) {
        final RecyclerView recyclerView = this.recyclerView.get();

        if (recyclerView == null)
            return columns;
        else if (recyclerView.getWidth() == 0) {
            // A width of 0 means the view has not been laid out. The requested count is used until
            // the listener recalculates.
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ColumnLayoutListener(recyclerView));
            return columns;
        }

        final Context context = recyclerView.getContext();
        if (DisplayUtils.hasAdaptiveColumns(context)) {
            final int availableWidth = recyclerView.getWidth();
            final int threshold = DisplayUtils.getReferenceWidth(context) / columns;

            int targetColumns = columns;
            int delta = Integer.MAX_VALUE;
            int nextDelta = Integer.MAX_VALUE;

            // Try up to nine column counts starting at the given one and keep the closest fit,
            // stopping as soon as the fit gets worse again.
            for (int i = 0; i < 9; i += 1) {
                final int finalColumns = i + columns;
                final int up = Math.abs(availableWidth / finalColumns - threshold);
                if (up < delta) {
                    delta = up;
                    targetColumns = finalColumns;
                } else if (up > nextDelta) {
                    break;
                }
                nextDelta = up;
            }

            return targetColumns;
        }

        return columns;
    }

    @Override
    public void onAttachedToWindow(final RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);
        this.recyclerView = new WeakReference<RecyclerView>(recyclerView);
        // Calls super directly so spanCount keeps the requested count rather than the adapted one.
        super.setSpanCount(this.calculateSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(final RecyclerView view, final RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        this.recyclerView = new WeakReference<RecyclerView>(null);
    }

    @Override
    public void setSpanCount(final int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    protected final class ColumnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public ColumnLayoutListener(final RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // The method was renamed in API 16; older versions need the old name. Removing the
                // listener first means it runs only once.
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }

            // Calls the superclass method through the outer instance for the same reason as on
            // attach, so spanCount is not overwritten.
            ColumnGridLayoutManager.super.setSpanCount(calculateSpanCount(spanCount));
        }
    }
}
