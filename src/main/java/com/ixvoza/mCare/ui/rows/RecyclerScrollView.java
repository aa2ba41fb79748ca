/*
 * Shows a vertical list of Row objects in a RecyclerView, with each row supplying its own view
 * type and view holder; init wires in the view's own adapter, layout manager and item animator.
 * Until the first onLayout, addView turns inflated XML children into rows. That first layout then
 * fixes the width and height specs used to measure rows outside normal layout. The layout manager
 * measures every row, not just the visible ones, so scroll offset and range come from summed row
 * heights, and it hands spare height to weighted children. The item animator queues changes and
 * plays removals first, then moves and changes, then additions.
 */
package com.ixvoza.mCare.ui.rows;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.StyleableAttrIds;
import com.ixvoza.mCare.utils.ArrayUtils;
import com.ixvoza.mCare.utils.ListUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RecyclerScrollView extends RecyclerView {

    /**
     * Count of RowType constants. View types below it get a slot in the height cache, the
     * recycled-holder lists and the last-bound array. Types at or above it get a fresh holder each
     * time and are never cached.
     */
    public static final int ROW_TYPE_COUNT = Row.RowType.values().length;

    // Non-static member variables
    // ---------------------------------------------------------------------------------------------

    private ArrayList<Row> rows;

    /**
     * Receives every onScrollChanged call after the stored offset is refreshed; null means no
     * listener.
     */
    private OnScrollChangeListener onScrollChangeListener;

    private RowAdapter rowAdapter;
    private LayoutManager rowLayoutManager;
    private RowItemAnimator rowItemAnimator;

    /**
     * Incremented on each insertRow and passed to Row.attachTo, so every inserted row gets a
     * larger value than the one before.
     */
    private long nextRowId;

    /* UI parameters */

    private int[] cachedRowHeights; // Heights are cached by view type

    /**
     * Row styling defaults read from the styleable in init and exposed through getters. Only the
     * background color setter rebinds rows; the other setters just store the value.
     */
    private int defaultRowBackgroundColor;
    private int defaultRowMarginLeft;
    private int defaultRowMarginRight;
    private int defaultRowPaddingLeft;
    private int defaultRowPaddingRight;
    private int defaultRowPaddingTop;
    private int defaultRowPaddingBottom;

    /**
     * Both stay 0 until the first onLayout. That layout sets width to the exact content width and
     * height to UNSPECIFIED, and measureRow and animateChange use them to measure holders outside
     * layout.
     */
    protected int measuredWidthSpec;
    protected int measuredHeightSpec;

    // Used to detect if the views have not been loaded yet
    private boolean inInitialLayout;
    /**
     * Checked by both canScrollVertically overrides, so turning it off blocks scrolling from the
     * layout manager and from the view itself.
     */
    private boolean verticalScrollEnabled;

    /**
     * Created from the constructor context in init and handed to every createViewHolder call.
     */
    private LayoutInflater layoutInflater;

    /* Member variables used only for the manager */
    private int scrollOffset;
    /**
     * Last value from computeVerticalScrollRange; scrollOffset is likewise the last value from
     * computeVerticalScrollOffset or scrollToPositionWithOffset.
     */
    private int maxScrollRange;


    /**
     * Holders waiting to be handed out, one list per view type below ROW_TYPE_COUNT. addView fills
     * them with the holders of XML rows and measureRow with holders it creates. onCreateViewHolder
     * takes from the front.
     */
    private List<RowViewHolder>[] recycledHoldersByRow;
    /**
     * Maps each view type to the most recently inserted row of that type; onCreateViewHolder asks
     * that row to create holders. For types at or above ROW_TYPE_COUNT the entry is removed when
     * used.
     */
    private Map<Integer, Row> holdersByType;
    /**
     * Holder most recently returned by onCreateViewHolder for each type; measureRow measures with
     * it when it is not fixed-size.
     */
    private RowViewHolder[] lastBoundHolders;

    /**
     * Subtracted from the total rows height when the scroll range is computed; init sets it to 0.
     */
    private volatile int extraScrollHeight;

    /**
     * Created lazily by addView only when isInEditMode() is true, and then measured and laid out
     * in place of the recycler content.
     */
    private LinearLayout editModeLayout;

    // Inner Classes
    // ---------------------------------------------------------------------------------------------

    /**
     * Per-child layout information for layouts that support weighting.
     */
    public static class RowLayoutParams extends LayoutParams {
        /* Used by the render mechanism for this viewgroup */

        /**
         * Indicates how much of the extra vertical space will be allocated to the
         * view associated with these LayoutParams. Specify 0 if the view should
         * not be stretched. Otherwise the extra pixels will be divided between
         * all children with non-zero weight according to their weight.
         */
        @ViewDebug.ExportedProperty(category = "layout")
        float weight;

        /**
         * Weight 0 means the child never takes any of the extra height spread out in
         * onLayoutChildren.
         */
        public RowLayoutParams(int width, int height) {
            super(width, height);
            weight = 0;
        }

        /**
         * Creates a new set of layout parameters with the specified width, height
         * and weight.
         *
         * @param width The width, either {@link #MATCH_PARENT},
         *              {@link #WRAP_CONTENT} or a fixed size in pixels.
         * @param height The height, either {@link #MATCH_PARENT},
         *               {@link #WRAP_CONTENT} or a fixed size in pixels.
         * @param weight The weight to associate with the view.
         */
        public RowLayoutParams(int width, int height, int weight) {
            // The int weight widens to the float field.
            super(width, height);
            this.weight = weight;
        }

        public RowLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Reads the weight as a float attribute of the same styleable, defaulting to 0, then
            // recycles the TypedArray.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RecyclerScrollView);
            weight = a.getFloat(7, 0);
            a.recycle();
        }

        /**
         * Copy constructors keep size and margins but reset the weight to 0, because the source
         * types have no weight.
         */
        public RowLayoutParams(ViewGroup.LayoutParams p) {
            super(p);
            weight = 0;
        }

        public RowLayoutParams(RecyclerView.LayoutParams p) {
            super(p);
            weight = 0;
        }

        public RowLayoutParams(MarginLayoutParams source) {
            super(source);
            weight = 0;
        }
    }

    /**
     * Base for the animator end handlers. It records whether the animator was cancelled, so
     * onAnimationEnd, which follows a cancel as well, can choose the start (0) or end (1) state.
     */
    protected abstract static class CancelAwareListener implements Animator.AnimatorListener {
        boolean cancelled = false;

        @Override
        @CallSuper
        public void onAnimationStart(Animator animator) {
            // Cleared on every start so an earlier cancel does not carry over; subclasses must
            // call super, as @CallSuper marks.
            cancelled = false;
        }

        @Override
        public final void onAnimationCancel(Animator animator) {
            // Final so subclasses cannot skip setting the flag.
            cancelled = true;
        }

        @Override
        public void onAnimationRepeat(Animator animator) { }
    }

    /**
     * One change animation: the holder leaving and the holder arriving, plus the positions
     * RecyclerView reported. clearChangeHolder sets either holder to null when that side ends.
     */
    public static class ChangeInfo {
        public RowViewHolder oldHolder, newHolder;
        public int fromLeft, fromTop, toLeft, toTop;

        private ChangeInfo(RowViewHolder oldHolder, RowViewHolder newHolder, int fromX, int fromY,
                           int toX, int toY, int oldHeight, int newHeight) {
            this.oldHolder = oldHolder;
            this.newHolder = newHolder;
            this.fromLeft = fromX;
            this.fromTop = fromY;
            this.toLeft = toX;
            this.toTop = toY;
        }
    }

    /**
     * One move animation. The coordinates are exactly those RecyclerView passed to animateMove,
     * before any translation adjustment, and applyOffset receives them with a 0..1 fraction.
     */
    public static class MoveInfo {
        public RowViewHolder holder;
        public int fromX, fromY, toX, toY;

        private MoveInfo(RowViewHolder holder, int fromX, int fromY, int toX, int toY) {
            this.holder = holder;
            this.fromX = fromX;
            this.fromY = fromY;
            this.toX = toX;
            this.toY = toY;
        }
    }

    /**
     * Vertical LinearLayoutManager that also keeps totals computed from the whole row list, so
     * scroll offset and range do not depend on which children are attached.
     */
    public class LayoutManager extends LinearLayoutManager {

        /* Total height of all rows */
        int totalRowsHeight = 0;

        /* Sum of the weights of the measured children */
        float totalWeight = 0;

        /**
         * Constructors only forward to LinearLayoutManager; init then forces vertical,
         * non-reversed layout.
         */
        public LayoutManager(Context context) {
            super(context);
        }

        public LayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        public LayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        /**
         * Content y of the top of row fromPos: the sum of the heights of all rows above it. With
         * heights 40, 60, 30 and fromPos 2 the result is 100. A row still at a negative
         * (unmeasured) height lowers the sum.
         */
        int sumRowHeights(int fromPos) {
            int res = 0;
            for (int i = 0; i < fromPos; i++) {
                res += rows.get(i).getSize().height;
            }
            return res;
        }

        /**
         * Scrolls so that the given descendant view is visible, keeping the given paddings.
         */
        public void ensureChildVisible(@NonNull View child, int paddingTopPx, int paddingBottomPx) {
            // Find the direct child of this view containing the descendant

            View parent = child;
            // Climb from the descendant to the direct child of this RecyclerView, which is the
            // row's item view.
            while (parent != null && parent.getParent() != RecyclerScrollView.this) {
                parent = (View) parent.getParent();
            }

            // The view is not inside this list, so there is nothing to scroll to.
            if (parent == null) {
                return;
            }

            // A negative position means the item view has no adapter position, so no row can be
            // targeted.
            int pos = getPosition(parent);
            if (pos < 0) {
                return;
            }

            RecyclerView.LayoutParams childParams = (RowLayoutParams) parent.getLayoutParams();

            // offset is the content y at the top of the window and end is the content y at its
            // bottom.
            int offset = computeVerticalScrollOffset(null);
            int end = getHeight() + offset;

            // childTop places the row in content coordinates; childStart and childEnd place the
            // descendant within the row, shifted by the row's top margin and top padding.
            float childTop = sumRowHeights(pos);
            float childStart = child.getTop() + childParams.topMargin + parent.getPaddingTop();
            float childEnd = child.getBottom() + childParams.topMargin + parent.getPaddingTop();

            // Align the descendant to the top (paddingTopPx below it) when it starts above the
            // window or cannot fit with both paddings. Otherwise align its bottom if it ends below
            // the window. Example: height 500, offset 0, row at 800, childStart 10, childEnd 60,
            // paddings 20. Neither first test holds, and 500 < 880, so the row is put 500 - 60 -
            // 20 = 420 px from the top, leaving the descendant's bottom at 480.
            if (offset > childTop + childStart - paddingTopPx ||
                    childEnd - childStart + paddingTopPx + paddingBottomPx >= getHeight()) {
                scrollToPositionWithOffset(pos, (int) (childStart - paddingTopPx) * -1);
            } else if (end < childTop + childEnd + paddingBottomPx) {
                scrollToPositionWithOffset(pos, (int) (getHeight() - childEnd - paddingBottomPx));
            }
        }

        /**
         * Initial measure of a row
         */
        void measureRow(Row row) {
            // A negative height marks a row as unmeasured; any height of 0 or more is kept, so
            // each row is measured at most once here.
            Row.RowSize size = row.getSize();
            if (size.height >= 0) {
                return;  // Already been measured
            }

            // Use cached heights if possible
            if (row.getViewType() < ROW_TYPE_COUNT) {
                size.height = cachedRowHeights[row.getViewType()];
                if (size.height >= 0) {
                    return;
                }
            }

            RowViewHolder viewHolder;
            // Holders for these types are created just to measure and are then discarded.
            if (row.getViewType() >= ROW_TYPE_COUNT) {
                // View holders are not recycled for more than #ROW_TYPE_COUNT view types
                viewHolder = row.createViewHolder(RecyclerScrollView.this, layoutInflater);
            } else {
                // Reuse the holder the adapter last created for this type, which is already bound
                // to some row; fixed-size holders are not rebound to measure this row.
                viewHolder = lastBoundHolders[row.getViewType()];
                if (viewHolder == null || viewHolder.hasFixedSize()) {
                    // No usable bound view holder => bind a recycled one
                    List<RowViewHolder> recycledHolders = recycledHoldersByRow[row.getViewType()];
                    // When the pool is empty, a new holder goes into it so onCreateViewHolder can
                    // hand out this inflated instance later.
                    if (ListUtils.isEmpty(recycledHolders)) {
                        viewHolder = row.createViewHolder(RecyclerScrollView.this, layoutInflater);
                        if (recycledHolders == null) {
                            recycledHolders = new LinkedList<>();
                            recycledHoldersByRow[row.getViewType()] = recycledHolders;
                        }
                        recycledHolders.add(viewHolder);
                    }
                    // The holder stays in the pool; it is bound to this row only to measure it,
                    // and onBindViewHolder rebinds it if the adapter later takes it.
                    viewHolder = recycledHolders.get(0);  // Just make sure we have at least one instance of this view type
                    viewHolder.bind(RecyclerScrollView.this, row);
                }
            }

            // Without layout params the default specs are used as they are.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) viewHolder.itemView.getLayoutParams();

            // Handle layout parameters
            int widthSpec = measuredWidthSpec;
            int heightSpec = measuredHeightSpec;

            if (lp != null) {
                // A fixed pixel width becomes EXACTLY and WRAP_CONTENT becomes UNSPECIFIED.
                // MATCH_PARENT keeps the exact content width.
                if (lp.width >= 0) {
                    widthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);

                } else if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

                } else if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                    // Nothing to do
                } else {
                    AppLogger.logWarning(AppLogger.LogCategory.UI, "Unknown width value [Width: " + lp.width + "]");
                }

                // Only a fixed pixel height changes the spec; MATCH_PARENT and WRAP_CONTENT both
                // stay UNSPECIFIED, so such rows take their content height.
                if (lp.height >= 0) {
                    heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);

                } else if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    // Nothing to do

                } else if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    // Nothing to do

                } else {
                    AppLogger.logWarning(AppLogger.LogCategory.UI, "Unknown height value [Height: " + lp.height + "]");
                }
            }

            // Actual measure
            size.height = viewHolder.measureHeight(widthSpec, heightSpec);
            if (lp != null) {
                size.height += lp.bottomMargin;
                size.height += lp.topMargin;
            }

            // Once cached, every later unmeasured row of this type takes this height without
            // measuring.
            if (!viewHolder.hasFixedSize() && row.getViewType() < ROW_TYPE_COUNT) {
                // Update height cache
                cachedRowHeights[row.getViewType()] = size.height;
            }
        }

        @Override
        public boolean canScrollVertically() {
            return verticalScrollEnabled && super.canScrollVertically();
        }

        @Override
        public int computeVerticalScrollOffset(RecyclerView.State state) {
            // With no attached children the offset is reported as 0.
            if (getChildCount() == 0) {
                return 0;
            }

            // Offset = heights of the rows above the first visible one + how far that row, margin
            // included, sits above the top. Example: rows of 100, first visible 3, child y -30,
            // top margin 10: 300 + 30 + 10 = 340.
            int firstChild = findFirstVisibleItemPosition();

            int childTop = 0;
            for (int i = 0; i < firstChild; i++) {
                childTop += rows.get(i).getSize().height;
            }

            final View topChild = findViewByPosition(firstChild);
            if (topChild != null) {
                final RecyclerView.LayoutParams lp =
                        (RecyclerView.LayoutParams) topChild.getLayoutParams();
                childTop -= topChild.getY();
                childTop += lp.topMargin;
            }

            // Cached so scroll code can read it without recomputing.
            scrollOffset = childTop;
            return scrollOffset;
        }

        @Override
        public int computeVerticalScrollRange(RecyclerView.State state) {
            // Total rows height minus extraScrollHeight minus the viewport, floored at 0. Example:
            // rows 2000, extra 0, height 800 gives 1200; content shorter than the view gives 0.
            maxScrollRange = Math.max(0, totalRowsHeight - extraScrollHeight - getHeight());
            return maxScrollRange;
        }

        @Override
        public void scrollToPositionWithOffset(int position, int offset) {
            // Before delegating, stores the content y of the target row plus the given offset.
            // Example: rows of 50, position 4, offset 10 gives 210.
            int pos = 0; // The global list scroll position corresponding to the view position
            for (int i = 0; i < position; i++) {
                pos += rows.get(i).getSize().height;
            }
            scrollOffset = pos + offset;

            super.scrollToPositionWithOffset(position, offset);
        }

        @Override
        public void measureChildWithMargins(View child, int widthUsed, int heightUsed) {
            // After the real measure, the row's stored height is replaced with the measured height
            // plus margins, which overrides any cached estimate from measureRow.
            super.measureChildWithMargins(child, widthUsed, heightUsed);

            // A negative adapter position means the child has no row, so no height is stored.
            int pos = getChildAdapterPosition(child);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();

            if (pos >= 0) {
                Row r = getRow(pos);
                r.getSize().height = child.getMeasuredHeight();

                /* Include the margins in the row height */
                r.getSize().height += lp.topMargin;
                r.getSize().height += lp.bottomMargin;
            }

            // Weights are summed here during super.onLayoutChildren, which is why totalWeight is
            // reset just before that call.
            if (lp instanceof RowLayoutParams) {
                totalWeight += ((RowLayoutParams) lp).weight;
            }
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {

            // While inInitialLayout is still set (onLayout clears it before the first
            // super.onLayout), child layout is skipped and only the row heights below are
            // computed.
            totalWeight = 0;
            if (!inInitialLayout) {
                super.onLayoutChildren(recycler, state);
            }

            // Total height used by all rows
            int totalRowsHeight = 0;

            // Measure all rows
            for (int i = 0; i < rows.size(); i++) {
                Row row = rows.get(i);
                if (row.getSize().height < 0) {
                    measureRow(row);
                }
                totalRowsHeight += row.getSize().height;
            }

            // Stored for computeVerticalScrollRange.
            this.totalRowsHeight = totalRowsHeight;

            // Height available for the rows
            int viewsHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            if (totalWeight > 0 && viewsHeight > totalRowsHeight) {
                int extraOffset = 0;

                // Each weighted child gets gap × weight / totalWeight, and every later child moves
                // down by the extra given so far. Example: available 800, rows 600, weights 1 and
                // 3: the first grows by 50, the second moves down 50 and grows by 150. Only
                // attached children are visited.
                for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
                    View child = getChildAt(i);
                    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();

                    float weight;
                    if (lp instanceof RowLayoutParams &&
                            (weight = ((RowLayoutParams) lp).weight) > 0) {

                        /* Increase the height of the child */
                        float extra = (viewsHeight - totalRowsHeight) * weight / totalWeight;

                        /* Force remeasurement */
                        if (child instanceof ViewGroup) {
                            // A child group is remeasured only when its first child has no
                            // measured height, using the grown height as an AT_MOST limit.
                            if (((ViewGroup) child).getChildCount() > 0
                                && ((ViewGroup) child).getChildAt(0).getMeasuredHeight() <= 0) {
                                int newWidth = MeasureSpec.makeMeasureSpec(child.getWidth(), MeasureSpec.EXACTLY);
                                int newHeight = MeasureSpec.makeMeasureSpec((int) (child.getHeight() + extra), MeasureSpec.AT_MOST);
                                child.measure(newWidth, newHeight);
                            }
                        }

                        // Moves the child down by the extra already given out and stretches its
                        // bottom by its own share.
                        layoutDecorated(child, child.getLeft(), child.getTop() + extraOffset,
                                child.getRight(), (int) (child.getBottom() + extraOffset + extra));

                        // Each share is truncated to int, so a few pixels of the gap can remain
                        // unused.
                        extraOffset += (int) extra;

                    } else if (extraOffset > 0) {
                        layoutDecorated(child, child.getLeft(), child.getTop() + extraOffset,
                                child.getRight(), child.getBottom() + extraOffset);
                    }
                }
            }
        }

        /**
         * Scrolls by the least amount that shows the view (a row or a view inside one) with the
         * given margins above and below it; a view taller than the list is aligned at its top.
         */
        public void scrollToView(View view, int offsetTop, int offsetBottom) {
            // The view's bounds are converted into this list's coordinates. dy is negative when
            // the top lies above the window. Otherwise dy is the overflow at the bottom, capped at
            // top so a tall view is aligned at its top. Example: height 500, top 450, bottom 550
            // gives dy 50. Top 100, bottom 800 gives min(100, 300) = 100.
            android.graphics.Rect rect = new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight());
            RecyclerScrollView.this.offsetDescendantRectToMyCoords(view, rect);
            int top = rect.top - offsetTop;
            int bottom = rect.bottom + offsetBottom;
            int dy = top < 0 ? top : Math.max(0, Math.min(top, bottom - RecyclerScrollView.this.getHeight()));
            if (dy != 0) {
                RecyclerScrollView.this.smoothScrollBy(0, dy);
            }
        }
    }

    /**
     * Adapter over the rows list: view type and stable id come from each row, and binding passes
     * the row to the holder.
     */
    protected class RowAdapter extends RecyclerView.Adapter<RowViewHolder> {

        @Override
        public void onBindViewHolder(RowViewHolder viewHolder, int position) {
            // Binds the holder to the row at this position; the same holder may earlier have been
            // bound to another row by measureRow.
            Row row = rows.get(position);
            viewHolder.bind(RecyclerScrollView.this, row);
        }

        @Override
        public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            /* Try to get view holder from cache */
            RowViewHolder viewHolder;
            // Cacheable types take the first pooled holder (an inflated XML child or one from
            // measureRow) before creating one from the latest row of that type.
            if (viewType < RecyclerScrollView.ROW_TYPE_COUNT) {
                List<RowViewHolder> recycledHolders = viewType < ROW_TYPE_COUNT ? recycledHoldersByRow[viewType] : null;
                if (ListUtils.isEmpty(recycledHolders)) {
                    Row row = holdersByType.get(viewType);
                    viewHolder = row.createViewHolder(parent, layoutInflater);
                } else {
                    // Removing the holder from the pool means each pooled instance is handed out
                    // once.
                    viewHolder = recycledHolders.remove(0); // Take the first available instance
                }
                // Recorded so measureRow can measure later rows of this type with the holder the
                // adapter actually uses.
                lastBoundHolders[viewType] = viewHolder;

            } else {
                // For higher types the row entry is taken out of the map, so one inserted row
                // yields one holder. If there is no row, an empty placeholder view is returned and
                // an error is logged.
                Row row = holdersByType.remove(viewType);
                if (row != null) {
                    viewHolder = row.createViewHolder(parent, layoutInflater);
                } else {
                    /* Empty row! */
                    viewHolder = new RowViewHolder(new View(getContext()) /* Empty view */) {
                        @Override
                        public void onBind(RecyclerScrollView listView, Row wrapper) {}

                        @Override
                        public boolean hasFixedSize() {
                            return false;
                        }

                        @Override
                        public void onRefresh(RecyclerScrollView listView, Row row) {}
                    };
                    AppLogger.logError(AppLogger.LogCategory.UI, "View holder not found [Row type: " + viewType + "]");
                }
            }
            return viewHolder;
        }

        @Override
        public void onViewAttachedToWindow(RowViewHolder holder) {
            super.onViewAttachedToWindow(holder);

            // A holder that carries state is refreshed with the state's item each time it is
            // attached again.
            if (holder != null && holder.getState() != null) {
                holder.update(RecyclerScrollView.this, holder.getState().item);
            }
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids are stable (set in init), so the row's size id must stay the same for a row's
            // whole life.
            return rows.get(position).getSize().id;
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position).getViewType();
        }
    }

    /**
     * Queues animate* requests in the pending lists and starts them in runPendingAnimations as
     * batches that may be delayed. Running holders are tracked per kind. isRunning checks every
     * list, and the all-finished callback fires only when every list is empty.
     */
    public class RowItemAnimator extends SimpleItemAnimator {
        /**
         * Filled by the animate* methods between calls to runPendingAnimations, which moves them
         * out.
         */
        private ArrayList<RowViewHolder> pendingRemovals = new ArrayList<>();
        private ArrayList<RowViewHolder> pendingAdditions = new ArrayList<>();
        private ArrayList<MoveInfo> pendingMoves = new ArrayList<>();
        private ArrayList<ChangeInfo> pendingChanges = new ArrayList<>();

        /**
         * Batches whose start has been posted with a delay. Each batch is registered here so
         * endAnimation and endAnimations can find it before it runs, and it removes itself once
         * started.
         */
        private ArrayList<ArrayList<RowViewHolder>> additionsLists = new ArrayList<>();
        private ArrayList<ArrayList<MoveInfo>> movesLists = new ArrayList<>();
        private ArrayList<ArrayList<ChangeInfo>> changesLists = new ArrayList<>();

        /**
         * Holders whose ValueAnimator is running, one list per animation kind.
         */
        private ArrayList<RowViewHolder> addAnimations = new ArrayList<>();
        private ArrayList<RowViewHolder> moveAnimations = new ArrayList<>();
        private ArrayList<RowViewHolder> removeAnimations = new ArrayList<>();
        private ArrayList<RowViewHolder> changeAnimations = new ArrayList<>();

        /**
         * Running animators mapped to their holders so cancelAll can end the animators of chosen
         * holders.
         */
        private Map<ValueAnimator, RowViewHolder> runningAnimators = new HashMap<>();

        private Interpolator interpolator;

        RowItemAnimator() {
            // Durations come from integer resources; one interpolator is shared by all the
            // animators.
            Resources rs = getContext().getResources();
            setAddDuration(rs.getInteger(R.integer.tm_recycler_scroll_view_add_duration_ms));
            setRemoveDuration(rs.getInteger(R.integer.tm_recycler_scroll_view_remove_duration_ms));
            setMoveDuration(rs.getInteger(R.integer.tm_recycler_scroll_view_move_duration_ms));
            setChangeDuration(rs.getInteger(R.integer.tm_recycler_scroll_view_change_duration_ms));

            interpolator = AnimationUtils.loadInterpolator(getContext(), R.interpolator.tm_recycler_scroll_view_interpolator);
        }

        /**
         * The all-finished callback is sent only when no pending, batched or running entry is
         * left.
         */
        private void dispatchFinishedWhenDone() {
            if (!isRunning()) {
                dispatchAnimationsFinished();
            }
        }

        /**
         * Walks backward because entries are removed. Clears the item from each info that holds it
         * and drops the info once both its holders are cleared.
         */
        private void endChangeAnimation(List<ChangeInfo> infoList, RecyclerView.ViewHolder item) {
            for (int i = infoList.size() - 1; i >= 0; i--) {
                ChangeInfo changeInfo = infoList.get(i);
                if (clearChangeHolder(changeInfo, item)) {
                    if (changeInfo.oldHolder == null && changeInfo.newHolder == null) {
                        infoList.remove(changeInfo);
                    }
                }
            }
        }

        /**
         * Plays a 0→1 fraction into applyFadeIn. The holder is tracked in addAnimations and the
         * map until the end handler removes it.
         */
        private void animateAddInternal(final RowViewHolder holder) {
            final View view = holder.itemView;
            final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            addAnimations.add(holder);
            runningAnimators.put(animator, holder);
            animator.setDuration(getAddDuration());
            animator.setInterpolator(interpolator);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    holder.applyFadeIn((Float) animator.getAnimatedValue());
                }
            });
            animator.addListener(new CancelAwareListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    super.onAnimationStart(animator);
                    dispatchAddStarting(holder);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Listeners are removed first so this animator sends no further callbacks. The
                    // view is then left faded out if cancelled, or fully in if not.
                    animator.removeAllListeners();
                    holder.applyFadeIn(cancelled ? 0f : 1f);
                    dispatchAddFinished(holder);
                    addAnimations.remove(holder);
                    runningAnimators.remove(animator);
                    dispatchFinishedWhenDone();
                }
            });

            animator.start();
        }

        /**
         * Runs separate animators for the two sides, a slide-out on the old holder and a slide-in
         * on the new one. A null holder side is skipped.
         */
        private void animateChangeInternal(final ChangeInfo changeInfo) {
            final View view;
            final View newView;
            view = changeInfo.oldHolder == null ? null : changeInfo.oldHolder.itemView;
            newView = changeInfo.newHolder == null ? null : changeInfo.newHolder.itemView;
            if (view != null) {
                final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
                changeAnimations.add(changeInfo.oldHolder);
                runningAnimators.put(animator, changeInfo.oldHolder);
                animator.setDuration(getChangeDuration());
                animator.setInterpolator(interpolator);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        changeInfo.oldHolder.applySlideOut((Float) animator.getAnimatedValue(), changeInfo);
                    }
                });
                animator.addListener(new CancelAwareListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        super.onAnimationStart(animator);
                        dispatchChangeStarting(changeInfo.oldHolder, true);
                        // Sets the start state on the first frame so the view does not show its
                        // final position for one frame.
                        changeInfo.oldHolder.applySlideOut(0, changeInfo);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        animator.removeAllListeners();
                        changeInfo.oldHolder.applySlideOut(cancelled ? 0f : 1f, changeInfo);
                        dispatchChangeFinished(changeInfo.oldHolder, true);
                        changeAnimations.remove(changeInfo.oldHolder);
                        runningAnimators.remove(animator);
                        dispatchFinishedWhenDone();
                    }
                });

                animator.start();
            }

            if (newView != null) {
                final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
                changeAnimations.add(changeInfo.newHolder);
                runningAnimators.put(animator, changeInfo.newHolder);
                animator.setDuration(getChangeDuration());
                animator.setInterpolator(interpolator);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        changeInfo.newHolder.applySlideIn((Float) animator.getAnimatedValue(), changeInfo);
                    }
                });
                animator.addListener(new CancelAwareListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        super.onAnimationStart(animator);
                        dispatchChangeStarting(changeInfo.newHolder, false);
                        changeInfo.newHolder.applySlideIn(0, changeInfo);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        animator.removeAllListeners();
                        changeInfo.newHolder.applySlideIn(cancelled ? 0f : 1f, changeInfo);
                        dispatchChangeFinished(changeInfo.newHolder, false);
                        changeAnimations.remove(changeInfo.newHolder);
                        runningAnimators.remove(animator);
                        dispatchFinishedWhenDone();
                    }
                });
                animator.start();
            }
        }

        /**
         * Plays a 0→1 fraction into applyOffset with the move's coordinates, starting from 0 on
         * the first frame.
         */
        private void animateMoveInternal(final MoveInfo moveInfo) {
            final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            moveAnimations.add(moveInfo.holder);
            runningAnimators.put(animator, moveInfo.holder);
            animator.setDuration(getMoveDuration());
            animator.setInterpolator(interpolator);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    moveInfo.holder.applyOffset((Float) animator.getAnimatedValue(), moveInfo);
                }
            });
            animator.addListener(new CancelAwareListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    super.onAnimationStart(animator);
                    dispatchMoveStarting(moveInfo.holder);
                    moveInfo.holder.applyOffset(0, moveInfo);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    animator.removeAllListeners();
                    moveInfo.holder.applyOffset(cancelled ? 0f : 1f, moveInfo);

                    dispatchMoveFinished(moveInfo.holder);
                    moveAnimations.remove(moveInfo.holder);
                    runningAnimators.remove(animator);
                    dispatchFinishedWhenDone();
                }
            });
            animator.start();
        }

        /**
         * Plays a 0→1 fraction into applyFadeOut while tracked in removeAnimations and the map.
         */
        private void animateRemoveInternal(final RowViewHolder holder) {
            final View view = holder.itemView;
            final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            removeAnimations.add(holder);
            runningAnimators.put(animator, holder);

            animator.setDuration(getRemoveDuration());
            animator.setInterpolator(interpolator);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    holder.applyFadeOut((Float) animator.getAnimatedValue());
                }
            });

            animator.addListener(new CancelAwareListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    super.onAnimationStart(animator);
                    dispatchRemoveStarting(holder);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    animator.removeAllListeners();
                    holder.applyFadeOut(0f);

                    dispatchRemoveFinished(holder);
                    removeAnimations.remove(holder);
                    runningAnimators.remove(animator);
                    dispatchFinishedWhenDone();
                }
            });
            animator.start();
        }

        /**
         * Clears whichever of the two sides is still set.
         */
        private void clearChangeAnimation(ChangeInfo changeInfo) {
            if (changeInfo.oldHolder != null) {
                clearChangeHolder(changeInfo, changeInfo.oldHolder);
            }

            if (changeInfo.newHolder != null) {
                clearChangeHolder(changeInfo, changeInfo.newHolder);
            }
        }

        /**
         * Returns false when the item is in neither side. Otherwise it clears that side, resets
         * alpha and translation, and reports the change finished; the flag is true when it was the
         * old holder.
         */
        private boolean clearChangeHolder(ChangeInfo changeInfo, RecyclerView.ViewHolder item) {
            boolean clearedOld;
            if (changeInfo.newHolder == item) {
                changeInfo.newHolder = null;
                clearedOld = false;
            } else if (changeInfo.oldHolder == item) {
                changeInfo.oldHolder = null;
                clearedOld = true;
            } else {
                return false;
            }

            ViewCompat.setAlpha(item.itemView, 1);
            ViewCompat.setTranslationX(item.itemView, 0);
            ViewCompat.setTranslationY(item.itemView, 0);

            dispatchChangeFinished(item, clearedOld);

            return true;
        }

        /**
         * Ends any queued, batched or running animation for this holder before a new one is
         * queued.
         */
        private void resetAnimation(RecyclerView.ViewHolder holder) {
            endAnimation(holder);
        }

        @Override
        public boolean animateAdd(RecyclerView.ViewHolder holder) {
            // The view starts fully faded out and stays so until its add animation starts.
            // Returning true tells RecyclerView that runPendingAnimations must be called.
            resetAnimation(holder);
            RowViewHolder rowViewHolder = (RowViewHolder) holder;
            rowViewHolder.applyFadeIn(0f);

            pendingAdditions.add(rowViewHolder);
            return true;

        }

        @Override
        public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                     int fromLeft, int fromTop, int toLeft, int toTop) {
            RowViewHolder rowViewHolderOld = (RowViewHolder) oldHolder;
            RowViewHolder rowViewHolderNew = (RowViewHolder) newHolder;

            // When RecyclerView reuses one holder for a change (see canReuseUpdatedViewHolder),
            // the change is played as a move.
            if (rowViewHolderOld == rowViewHolderNew) {
                // Moving within the same view holder
                return animateMove(rowViewHolderOld, fromLeft, fromTop, toLeft, toTop);
            }

            // Translation and alpha are read before resetAnimation clears them and written back
            // after, so an interrupted animation continues from where the view is. Example:
            // fromTop 100, toTop 160, translationY 10 gives deltaY 50, and the new holder starts
            // at translationY -50 with alpha 0.
            final float prevTranslationX = ViewCompat.getTranslationX(rowViewHolderOld.itemView);
            final float prevTranslationY = ViewCompat.getTranslationY(rowViewHolderOld.itemView);
            final float prevAlpha = ViewCompat.getAlpha(rowViewHolderOld.itemView);

            resetAnimation(rowViewHolderOld);
            int deltaX = (int) (toLeft - fromLeft - prevTranslationX);
            int deltaY = (int) (toTop - fromTop - prevTranslationY);
            // recover prev translation state after ending animation
            ViewCompat.setTranslationX(rowViewHolderOld.itemView, prevTranslationX);
            ViewCompat.setTranslationY(rowViewHolderOld.itemView, prevTranslationY);
            ViewCompat.setAlpha(rowViewHolderOld.itemView, prevAlpha);
            int newHeight = 0;
            // newHolder may be null; then only the old side is queued.
            if (newHolder != null) {
                // carry over translation values
                resetAnimation(rowViewHolderNew);
                ViewCompat.setTranslationX(rowViewHolderNew.itemView, -deltaX);
                ViewCompat.setTranslationY(rowViewHolderNew.itemView, -deltaY);
                ViewCompat.setAlpha(rowViewHolderNew.itemView, 0);
                newHeight = rowViewHolderNew.measureHeight(measuredWidthSpec, measuredHeightSpec);
            }

            final int oldHeight = rowViewHolderOld.measureHeight(measuredWidthSpec, measuredHeightSpec);

            pendingChanges.add(new ChangeInfo(rowViewHolderOld, rowViewHolderNew,
                    fromLeft, fromTop, toLeft, toTop, oldHeight, newHeight));
            return true;
        }

        @Override
        public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
            RowViewHolder rowViewHolder = (RowViewHolder) holder;
            final View view = rowViewHolder.itemView;
            final MoveInfo moveInfo = new MoveInfo(rowViewHolder, fromX, fromY, toX, toY);

            // The start point is shifted by the current translation so an interrupted move resumes
            // from the view's place. Example: fromY 200, translationY -20, toY 300 gives deltaY
            // 120. The MoveInfo keeps the unshifted values.
            fromX += ViewCompat.getTranslationX(rowViewHolder.itemView);
            fromY += ViewCompat.getTranslationY(rowViewHolder.itemView);
            resetAnimation(rowViewHolder);
            int deltaX = toX - fromX;
            int deltaY = toY - fromY;
            // With no distance to travel, the move is reported finished at once and false tells
            // RecyclerView that no pending run is needed.
            if (deltaX == 0 && deltaY == 0) {
                dispatchMoveFinished(rowViewHolder);
                return false;
            }

            // Puts the view at its starting offset before the animation's first frame.
            rowViewHolder.applyOffset(0f, moveInfo);

            pendingMoves.add(moveInfo);
            return true;
        }

        @Override
        public boolean animateRemove(RecyclerView.ViewHolder holder) {
            resetAnimation(holder);
            RowViewHolder rowViewHolder = (RowViewHolder) holder;
            rowViewHolder.applyFadeOut(0f);

            pendingRemovals.add(rowViewHolder);
            return true;
        }

        @Override
        public boolean canReuseUpdatedViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull List<Object> payloads) {
            // With payloads the same holder is reused, so the change comes to animateChange as one
            // holder and becomes a move.
            return !payloads.isEmpty() || super.canReuseUpdatedViewHolder(viewHolder, payloads);
        }

        /**
         * Cancels any ViewPropertyAnimator on the views, then ends the ValueAnimators of these
         * holders. Ending runs their end handlers, which remove them from runningAnimators, so the
         * keys are copied first.
         */
        void cancelAll(List<RowViewHolder> viewHolders) {
            for (int i = viewHolders.size() - 1; i >= 0; i--) {
                ViewCompat.animate(viewHolders.get(i).itemView).cancel();
            }
            for (ValueAnimator animator : new ArrayList<>(runningAnimators.keySet())) {
                if (viewHolders.contains(runningAnimators.get(animator))) {
                    animator.end();
                }
            }
        }

        /**
         * Takes this holder out of every pending, batched and running list, puts its view in the
         * final state, and reports finished for each queued animation it had.
         */
        @Override
        public void endAnimation(RecyclerView.ViewHolder holder) {
            final View view = holder.itemView;
            ViewCompat.animate(view).cancel();
            final RowViewHolder item = (RowViewHolder) holder;
            for (int i = pendingMoves.size() - 1; i >= 0; i--) {
                MoveInfo moveInfo = pendingMoves.get(i);
                if (moveInfo.holder == item) {
                    ViewCompat.setTranslationY(view, 0);
                    ViewCompat.setTranslationX(view, 0);
                    dispatchMoveFinished(item);
                    pendingMoves.remove(i);
                }
            }
            endChangeAnimation(pendingChanges, item);
            // A holder whose removal was queued stays faded out; one whose addition was queued is
            // shown fully.
            if (pendingRemovals.remove(holder)) {
                item.applyFadeOut(0);
                dispatchRemoveFinished(item);
            }
            if (pendingAdditions.remove(holder)) {
                item.applyFadeIn(1);
                dispatchAddFinished(item);
            }
            // Batches left empty are dropped so isRunning can report idle.
            for (int i = changesLists.size() - 1; i >= 0; i--) {
                ArrayList<ChangeInfo> changes = changesLists.get(i);
                endChangeAnimation(changes, item);
                if (changes.isEmpty()) {
                    changesLists.remove(i);
                }
            }
            // At most one entry per batch matches, so the inner loop stops at the first one.
            for (int i = movesLists.size() - 1; i >= 0; i--) {
                ArrayList<MoveInfo> moves = movesLists.get(i);
                for (int j = moves.size() - 1; j >= 0; j--) {
                    MoveInfo moveInfo = moves.get(j);
                    if (moveInfo.holder == item) {
                        ViewCompat.setTranslationY(view, 0);
                        ViewCompat.setTranslationX(view, 0);
                        dispatchMoveFinished(item);
                        moves.remove(j);
                        if (moves.isEmpty()) {
                            movesLists.remove(i);
                        }
                        break;
                    }
                }
            }
            for (int i = additionsLists.size() - 1; i >= 0; i--) {
                ArrayList<RowViewHolder> additions = additionsLists.get(i);
                if (additions.remove(item)) {
                    item.applyFadeIn(1);
                    dispatchAddFinished(item);
                    if (additions.isEmpty()) {
                        additionsLists.remove(i);
                    }
                }
            }
            // Taken out of the running lists so dispatchFinishedWhenDone can see the animator as
            // idle.
            removeAnimations.remove(item);
            addAnimations.remove(item);
            changeAnimations.remove(item);
            moveAnimations.remove(item);
            dispatchFinishedWhenDone();
        }

        @Override
        public void endAnimations() {
            for (int i = pendingMoves.size() - 1; i >= 0; i--) {
                MoveInfo moveInfo = pendingMoves.get(i);
                View view = moveInfo.holder.itemView;
                ViewCompat.setTranslationY(view, 0);
                ViewCompat.setTranslationX(view, 0);
                dispatchMoveFinished(moveInfo.holder);
                pendingMoves.remove(i);
            }
            for (int i = pendingRemovals.size() - 1; i >= 0; i--) {
                dispatchRemoveFinished(pendingRemovals.get(i));
                pendingRemovals.remove(i);
            }
            for (int i = pendingAdditions.size() - 1; i >= 0; i--) {
                RecyclerView.ViewHolder item = pendingAdditions.get(i);
                ViewCompat.setAlpha(item.itemView, 1);
                dispatchAddFinished(item);
                pendingAdditions.remove(i);
            }
            for (int i = pendingChanges.size() - 1; i >= 0; i--) {
                ChangeInfo changeInfo = pendingChanges.get(i);
                clearChangeAnimation(changeInfo);
            }
            // clearChangeAnimation only clears the holders, so the emptied infos are dropped here.
            pendingChanges.clear();
            if (!isRunning()) {
                return;
            }

            for (int i = movesLists.size() - 1; i >= 0; i--) {
                ArrayList<MoveInfo> moves = movesLists.get(i);
                for (int j = moves.size() - 1; j >= 0; j--) {
                    MoveInfo changeInfo = moves.get(j);
                    View view = changeInfo.holder.itemView;
                    ViewCompat.setTranslationY(view, 0);
                    ViewCompat.setTranslationX(view, 0);
                    dispatchMoveFinished(changeInfo.holder);
                    moves.remove(j);
                    if (moves.isEmpty()) {
                        movesLists.remove(moves);
                    }
                }
            }
            for (int i = additionsLists.size() - 1; i >= 0; i--) {
                ArrayList<RowViewHolder> additions = additionsLists.get(i);
                for (int j = additions.size() - 1; j >= 0; j--) {
                    RecyclerView.ViewHolder item = additions.get(j);
                    View view = item.itemView;
                    ViewCompat.setAlpha(view, 1);
                    dispatchAddFinished(item);
                    additions.remove(j);
                    if (additions.isEmpty()) {
                        additionsLists.remove(additions);
                    }
                }
            }
            for (int i = changesLists.size() - 1; i >= 0; i--) {
                ArrayList<ChangeInfo> changes = changesLists.get(i);
                for (int j = changes.size() - 1; j >= 0; j--) {
                    ChangeInfo changeInfo = changes.get(j);
                    clearChangeAnimation(changeInfo);
                    if (changes.isEmpty()) {
                        changesLists.remove(changes);
                    }
                }
            }

            // Ending the running animators runs their end handlers, which report each holder
            // finished and empty the running lists.
            cancelAll(removeAnimations);
            cancelAll(moveAnimations);
            cancelAll(addAnimations);
            cancelAll(changeAnimations);

            dispatchAnimationsFinished();
        }

        @Override
        public boolean isRunning() {
            // True while any pending, batched or running entry remains.
            return !pendingAdditions.isEmpty() ||
                    !pendingChanges.isEmpty() ||
                    !pendingMoves.isEmpty() ||
                    !pendingRemovals.isEmpty() ||
                    !moveAnimations.isEmpty() ||
                    !removeAnimations.isEmpty() ||
                    !addAnimations.isEmpty() ||
                    !changeAnimations.isEmpty() ||
                    !movesLists.isEmpty() ||
                    !additionsLists.isEmpty() ||
                    !changesLists.isEmpty();
        }

        @Override
        public void runPendingAnimations() {
            // Nothing is scheduled when all four pending lists are empty.
            boolean removalsPending = !pendingRemovals.isEmpty();
            boolean movesPending = !pendingMoves.isEmpty();
            boolean changesPending = !pendingChanges.isEmpty();
            boolean additionsPending = !pendingAdditions.isEmpty();
            if (!removalsPending && !movesPending && !additionsPending && !changesPending) {
                return;
            }
            // Removals start at once; moves and changes wait for them, and additions wait for all
            // of them. Example: remove 120, move 250, change 200, all pending: removals at 0,
            // moves and changes at 120, additions at 120 + max(250, 200) = 370.
            for (RowViewHolder holder : pendingRemovals) {
                animateRemoveInternal(holder);
            }
            pendingRemovals.clear();
            if (movesPending) {
                // The pending moves are copied into a batch and registered in movesLists, and the
                // pending list is cleared for the next round.
                final ArrayList<MoveInfo> moves = new ArrayList<>();
                moves.addAll(pendingMoves);
                movesLists.add(moves);
                pendingMoves.clear();
                Runnable mover = new Runnable() {
                    public void run() {
                        for (MoveInfo moveInfo : moves) {
                            animateMoveInternal(moveInfo);
                        }
                        // Once the batch has started, it is emptied and unregistered, so only the
                        // running list counts it.
                        moves.clear();
                        movesLists.remove(moves);
                    }
                };
                if (removalsPending) {
                    // The delayed start is posted on the first moved view so it runs with the
                    // animation timing.
                    View view = moves.get(0).holder.itemView;
                    ViewCompat.postOnAnimationDelayed(view, mover, getRemoveDuration());
                } else {
                    mover.run();
                }
            }
            if (changesPending) {
                // Changes are batched the same way as moves and post their delayed start on the
                // first change's old view.
                final ArrayList<ChangeInfo> changes = new ArrayList<>();
                changes.addAll(pendingChanges);
                changesLists.add(changes);
                pendingChanges.clear();
                Runnable changer = new Runnable() {
                    @Override
                    public void run() {
                        for (ChangeInfo change : changes) {
                            animateChangeInternal(change);
                        }
                        changes.clear();
                        changesLists.remove(changes);
                    }
                };
                if (removalsPending) {
                    RecyclerView.ViewHolder holder = changes.get(0).oldHolder;
                    ViewCompat.postOnAnimationDelayed(holder.itemView, changer,
                            getRemoveDuration());
                } else {
                    changer.run();
                }
            }
            if (additionsPending) {
                final ArrayList<RowViewHolder> additions = new ArrayList<>();
                additions.addAll(pendingAdditions);
                additionsLists.add(additions);
                pendingAdditions.clear();
                Runnable adder = new Runnable() {
                    public void run() {
                        for (RowViewHolder holder : additions) {
                            animateAddInternal(holder);
                        }
                        additions.clear();
                        additionsLists.remove(additions);
                    }
                };
                // Additions wait for the removals plus the longer of moves and changes; each part
                // counts only when that kind is pending.
                if (removalsPending || movesPending || changesPending) {
                    long removeDuration = removalsPending ? getRemoveDuration() : 0;
                    long moveDuration = movesPending ? getMoveDuration() : 0;
                    long changeDuration = changesPending ? getChangeDuration() : 0;
                    long totalDelay = removeDuration + Math.max(moveDuration, changeDuration);
                    View view = additions.get(0).itemView;
                    ViewCompat.postOnAnimationDelayed(view, adder, totalDelay);
                } else {
                    adder.run();
                }
            }
        }
    }

    public interface OnScrollChangeListener {
        /**
         * Gets the same arguments as View.onScrollChanged, after the stored scroll offset is
         * refreshed.
         */
        void onScrollChanged(RecyclerScrollView s, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    /**
     * Each constructor calls init, which sets every field and installs the adapter, layout manager
     * and item animator.
     */
    public RecyclerScrollView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public RecyclerScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    @TargetApi(11)
    public RecyclerScrollView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Rows in display order; adapter position i is rows.get(i).
        rows = new ArrayList<>(128);

        onScrollChangeListener = null;

        // -1 in every slot marks each type as not yet measured.
        cachedRowHeights = ArrayUtils.newIntArray(ROW_TYPE_COUNT, -1);
        // Stays true until the first onLayout; until then addView turns children into rows and
        // insertRow sends no adapter notifications.
        inInitialLayout = true;
        layoutInflater = LayoutInflater.from(context);

        /* Default values without xml */
        defaultRowBackgroundColor = 0;
        defaultRowMarginLeft = 0;
        defaultRowMarginRight = 0;
        defaultRowPaddingLeft = 0;
        defaultRowPaddingRight = 0;
        defaultRowPaddingTop = 0;
        defaultRowPaddingBottom = 0;

        measuredWidthSpec = 0;
        measuredHeightSpec = 0;

        verticalScrollEnabled = true;

        // Arrays indexed by view type, so only types below ROW_TYPE_COUNT are valid indexes.
        recycledHoldersByRow = new List[ROW_TYPE_COUNT];
        holdersByType = new HashMap<>();
        lastBoundHolders = new RowViewHolder[ROW_TYPE_COUNT];

        extraScrollHeight = 0;

        /* Defaults */
        if (attrs != null || defStyleAttr > 0 || defStyleRes > 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RecyclerScrollView, defStyleAttr, defStyleRes);
            // Each default is read from its own index of the styleable and keeps its zero default
            // when the attribute is absent.
            defaultRowBackgroundColor = a.getColor(0, defaultRowBackgroundColor);
            defaultRowMarginLeft = (int) a.getDimension(1, defaultRowMarginLeft);
            defaultRowMarginRight = (int) a.getDimension(2, defaultRowMarginRight);
            defaultRowPaddingLeft = (int) a.getDimension(4, defaultRowPaddingLeft);
            defaultRowPaddingRight = (int) a.getDimension(5, defaultRowPaddingRight);
            defaultRowPaddingTop = (int) a.getDimension(6, defaultRowPaddingTop);
            defaultRowPaddingBottom = (int) a.getDimension(3, defaultRowPaddingBottom);
            a.recycle();
        }

        rowAdapter = new RowAdapter();
        // Stable ids let RecyclerView match rows across notifications by getItemId.
        rowAdapter.setHasStableIds(true);
        // Calls the base setAdapter directly; this class has no override of it.
        super.setAdapter(rowAdapter);

        // The layout manager takes the same attributes, then is set to vertical and not reversed,
        // whatever the attributes said.
        rowLayoutManager = new LayoutManager(context, attrs, defStyleAttr, defStyleRes);
        rowLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rowLayoutManager.setReverseLayout(false);
        setLayoutManager(rowLayoutManager);

        rowItemAnimator = new RowItemAnimator();
        setItemAnimator(rowItemAnimator);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // In the layout editor all children go into one vertical LinearLayout. Each RowView is
        // bound to a row attached with id 0 so the preview shows its content.
        if (isInEditMode()) {
            if (editModeLayout == null) {
                editModeLayout = new LinearLayout(getContext());
                editModeLayout.setOrientation(LinearLayout.VERTICAL);
                super.addView(editModeLayout, -1, new LayoutParams(-1, -1));
            }
            if (child instanceof RowView) {
                RowView rowView = (RowView) child;
                // Edit mode casts the params to RowLayoutParams; generateLayoutParams supplies
                // that type for inflated children.
                Row row = rowView.rowFromParams((RowLayoutParams) params);
                row.attachTo(this, 0);
                rowView.getViewHolder().bind(this, row);
            }
            editModeLayout.addView(child, index, params);
        } else if (inInitialLayout) {

            // Before the first layout, inflated children become rows. A RowView supplies its row
            // and holder, and any other view is wrapped in a ViewRow.
            if (child instanceof RowView) {
                Row row;
                if (params instanceof  RowLayoutParams) {
                    row = ((RowView) child).rowFromParams((RowLayoutParams) params);
                } else {
                    row = ((RowView) child).rowFromLayoutParams(params);
                }
                RowViewHolder viewHolder = ((RowView) child).getViewHolder();

                // A String tag is copied to the row and the view id is always copied, even when
                // the view has none.
                Object tag = child.getTag();
                if (tag != null && tag instanceof String) {
                    row.setTag((String) tag);
                }

                int id = child.getId();
                row.setId(id);

                int viewType = row.getViewType();
                // The RowView's own holder goes into the pool for its type so the adapter later
                // hands out this inflated view.
                List<RowViewHolder> recycledHolders = recycledHoldersByRow[viewType];
                if (recycledHolders == null) {
                    recycledHolders = new LinkedList<>();
                    recycledHoldersByRow[viewType] = recycledHolders;
                }
                recycledHolders.add(viewHolder);

                // An index of 0 or below appends, the same as -1, which is the index for adding at
                // the end.
                if (index > 0) {
                    insertRow(row, index);
                } else {
                    addRow(row);
                }
            } else {
                // Non standard view => ViewRow
                ViewRow vw = new ViewRow(child, params);
                if (index > 0) {
                    insertRow(vw, index);
                } else {
                    addRow(vw);
                }
            }

        } else {
            // After the first layout, children are added as in RecyclerView, which adds item views
            // this way.
            super.addView(child, index, params);
        }
    }

    @Override
    public boolean canScrollVertically(int offset) {
        return verticalScrollEnabled && super.canScrollVertically(offset);
    }

    public List<Row> getAllRows() {
        // Returns the live list, so direct edits bypass adapter notifications.
        return rows;
    }

    public int getDefaultRowBackgroundColor() {
        return defaultRowBackgroundColor;
    }

    @Override
    public RowItemAnimator getItemAnimator() {
        return rowItemAnimator;
    }

    @Override
    public LayoutManager getLayoutManager() {
        return rowLayoutManager;
    }

    public int getDefaultRowMarginLeft() {
        return defaultRowMarginLeft;
    }

    public int getDefaultRowMarginRight() {
        return defaultRowMarginRight;
    }

    public int getDefaultRowPaddingBottom() {
        return defaultRowPaddingBottom;
    }

    public int getDefaultRowPaddingLeft() {
        return defaultRowPaddingLeft;
    }

    public int getDefaultRowPaddingRight() {
        return defaultRowPaddingRight;
    }

    public int getDefaultRowPaddingTop() {
        return defaultRowPaddingTop;
    }

    public OnScrollChangeListener getOnScrollChangeListener() {
        return onScrollChangeListener;
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getTotalHeight() {
        // Viewport height plus scroll range. Example: rows 2000, extra 0, height 800 gives 800 +
        // 1200 = 2000. Shorter content gives the view height.
        return getHeight() + getLayoutManager().computeVerticalScrollRange(null);
    }

    public int getViewsHeight() {
        // Sums stored heights, so unmeasured rows (negative) lower the result.
        int h = 0;
        for (Row r : getAllRows()) {
            h += r.getSize().height;
        }
        return h;
    }

    public void addRow(Row row) {
        insertRow(row, rows.size());
    }

    public void insertRow(Row row, @IntRange(from = 0) int pos) {
        // A null row is ignored. pos must be from 0 to the row count or the list throws.
        if (row != null) {
            row.attachTo(this, nextRowId++);
            rows.add(pos, row);

            int viewType = row.getViewType();
            // This row becomes the one onCreateViewHolder asks for new holders of its type.
            holdersByType.put(viewType, row);

            // Before the first layout nothing is notified; that layout builds all rows from the
            // list.
            if (!inInitialLayout) {
                getAdapter().notifyItemInserted(pos);
            }
        }
    }

    public View findViewByRowViewId(@IdRes int id) {
        // Only ViewRow rows are searched, in row order, and the first match is returned.
        for (Row row : rows) {
            if (row instanceof ViewRow) {
                View v = ((ViewRow) row).getView().findViewById(id);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    @Override
    public RowLayoutParams generateLayoutParams(AttributeSet attrs) {
        // Inflated children get RowLayoutParams, so their weight attribute is read.
        return new RowLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!isInEditMode()) {
            // On the first layout, width is the exact content width and height is UNSPECIFIED.
            // Example: 1080 wide with 16 px padding on each side gives EXACTLY 1048. The flag is
            // cleared before super.onLayout so onLayoutChildren does the full child layout.
            if (inInitialLayout) {
                /* The default measured sizes given to all rows */
                measuredWidthSpec = MeasureSpec.makeMeasureSpec(r - l - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
                measuredHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                inInitialLayout = false;
            }
            super.onLayout(changed, l, t, r, b);
        } else {
            // In edit mode only the preview layout is laid out, over the full bounds.
            if (editModeLayout != null) {
                editModeLayout.layout(l, t, r, b);
            }
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // In edit mode the preview layout is measured with the same specs as this view.
        if (isInEditMode()) {
            if (editModeLayout != null) {
                editModeLayout.measure(widthSpec, heightSpec);
            }
        }
    }

    @Override
    protected final void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        // Keeps the stored scroll offset up to date
        getLayoutManager().computeVerticalScrollOffset(null);

        if (onScrollChangeListener != null) {
            onScrollChangeListener.onScrollChanged(this, scrollX, scrollY, oldScrollX, oldScrollY);
        }
    }

    public Row getRow(int pos) {
        // Throws when pos is outside the row list.
        return rows.get(pos);
    }

    public int indexOfRow(Row row) {
        // Returns -1 when the row is not in the list.
        int i = rows.indexOf(row);
        return i;
    }

    public void removeAllRows() {
        // Does nothing on an empty list. The height cache, holder pool and type map are kept.
        int itemCount = rows.size();
        if (itemCount > 0) {
            rows.clear();
            getAdapter().notifyItemRangeRemoved(0, itemCount);
        }
    }

    public void setDefaultRowBackgroundColor(@ColorInt int defaultRowBackgroundColor) {
        // Rebinds every row so bound holders can take the new color.
        this.defaultRowBackgroundColor = defaultRowBackgroundColor;
        getAdapter().notifyDataSetChanged();
    }

    public void setDefaultRowMarginLeft(int defaultRowMargin) {
        this.defaultRowMarginLeft = defaultRowMargin;
    }

    public void setDefaultRowMarginRight(int defaultRowMargin) {
        this.defaultRowMarginRight = defaultRowMargin;
    }

    public void setDefaultRowPaddingBottom(int defaultRowPadding) {
        this.defaultRowPaddingBottom = defaultRowPadding;
    }

    public void setDefaultRowPaddingLeft(int defaultRowPaddingLeft) {
        this.defaultRowPaddingLeft = defaultRowPaddingLeft;
    }

    public void setDefaultRowPaddingRight(int defaultRowPadding) {
        this.defaultRowPaddingRight = defaultRowPadding;
    }

    public void setDefaultRowPaddingTop(int defaultRowPadding) {
        this.defaultRowPaddingTop = defaultRowPadding;
    }

    public void setLayoutManager(LayoutManager manager) {
        // Overload for this LayoutManager type that keeps rowLayoutManager, which getLayoutManager
        // returns, in step with the base class.
        super.setLayoutManager(manager);
        this.rowLayoutManager = manager;
    }

    public void setOnScrollChangeListener(@Nullable RecyclerScrollView.OnScrollChangeListener onScrollChangeListener) {
        this.onScrollChangeListener = onScrollChangeListener;
    }

    public void setVerticalScrollEnabled(boolean enabled) {
        this.verticalScrollEnabled = enabled;
    }

    public void removeRow(int index) {
        // Throws when index is outside the row list.
        Row row = rows.get(index);

        /* Remove any child row */
        List<Row> childRows = row.getChildren();
        // An expanded row's children are taken to be the rows just below it. They are removed from
        // the farthest up so the indexes still to be removed do not shift. Example: parent at 4
        // with 3 children removes 7, 6 and 5, then 4. Recursion removes expanded grandchildren
        // too.
        if (!ListUtils.isEmpty(childRows) && row.isExpanded()) {
            for (int j = childRows.size(); j > 0; j--) {
                removeRow(index + j);
            }
        }

        /* Actually remove the row */
        rows.remove(index);
        // Notified after the list change so the adapter count already matches.
        getAdapter().notifyItemRemoved(index);
    }

    public void removeRowsByViewId(@IdRes int viewId) {
        // Every ViewRow whose view has this id is removed; the index steps back so the row that
        // moves into its slot is checked.
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            if (row instanceof ViewRow && ((ViewRow) row).getView().getId() == viewId) {
                removeRow(i);
                i--;
            }
        }
    }

    public void removeRowByView(@NonNull View view) {
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            // Rows are matched by view identity, not by equals.
            if (row instanceof ViewRow && ((ViewRow) row).getView() == view) {
                removeRow(i);
            }
        }
    }
}
