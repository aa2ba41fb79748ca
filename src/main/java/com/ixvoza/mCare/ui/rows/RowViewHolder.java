/*
 * Base holder for one row of a RecyclerView. bind records the row item and scroll view in a
 * RowState, attaches a shared click listener and then calls the subclass's onBind, while update
 * only forwards to onRefresh. The apply* helpers set itemView's translation and alpha from a
 * progress value between 0 and 1, so a caller can drive fade, slide and offset transitions frame
 * by frame. Each click is first reported to MetricsAspect with a join point built once in the
 * static initializer, then passed to the bound item's onRowClick.
 */
package com.ixvoza.mCare.ui.rows;

import android.view.View;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvoza.lib.seclibng.MetricsAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * ViewHolder class - to be extended for displaying specific data types.
 */
public abstract class RowViewHolder<T extends Row> extends RecyclerView.ViewHolder {

    /**
     * One listener instance serves every bind of this holder. It reads state.item at click time,
     * so it forwards to whichever row was bound last; bind sets the listener and the item
     * together, so a click never arrives before an item is stored.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MetricsAspect.getInstance().logJoinPoint(Factory.makeJP(onClickJoinPoint, this, this, v));
            state.item.onRowClick(RowViewHolder.this, state.item);
        }
    };


    /**
     * Holds what bind last stored. item stays null until the first bind, so the apply* methods
     * that call hasFixedAlpha need a prior bind.
     */
    final class RowState<T extends Row> {
        T item = null;

        RecyclerScrollView scrollView;
    }

    private RowState<T> state = new RowState<>();

    public RowViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Alpha follows percent directly, so 0.3 gives alpha 0.3, unless the row reports a fixed
     * alpha, which pins it at 1.
     */
    protected void applyFadeIn(@FloatRange(from = 0.0f, to = 1.0f) float percent) {
        itemView.setAlpha(state.item.hasFixedAlpha() ? 1.0f : percent);
    }

    /**
     * Offset starts at from minus to and shrinks to zero: fromLeft 100, toLeft 40 and percent 0.25
     * give translationX 60 × 0.75 = 45. Alpha here always tracks percent, with no fixed-alpha
     * check.
     */
    protected void applySlideIn(@FloatRange(from = 0.0f, to = 1.0f) float percent, @NonNull RecyclerScrollView.ChangeInfo changeInfo) {
        itemView.setTranslationX((changeInfo.fromLeft - changeInfo.toLeft) * (1.0f - percent));
        itemView.setTranslationY((changeInfo.fromTop - changeInfo.toTop) * (1.0f - percent));
        itemView.setAlpha(1.0f * percent);
    }

    /**
     * Mirror of slide-in: translation grows from 0 at percent 0 to the full to-minus-from distance
     * at percent 1, while alpha falls unless the row is fixed-alpha.
     */
    protected void applySlideOut(@FloatRange(from = 0.0f, to = 1.0f) float percent, @NonNull RecyclerScrollView.ChangeInfo changeInfo) {
        itemView.setTranslationX((changeInfo.toLeft - changeInfo.fromLeft)*percent);
        itemView.setTranslationY((changeInfo.toTop - changeInfo.fromTop )*percent);
        itemView.setAlpha(state.item.hasFixedAlpha() ? 1.0f : (1.0f - percent));
    }

    /**
     * Same offset shrink as applySlideIn, but alpha is left untouched.
     */
    protected void applyOffset(@FloatRange(from = 0.0f, to = 1.0f) float percent, @NonNull RecyclerScrollView.MoveInfo moveInfo) {
        itemView.setTranslationX((moveInfo.fromX - moveInfo.toX)*(1.0f - percent));
        itemView.setTranslationY((moveInfo.fromY - moveInfo.toY)*(1.0f - percent));
    }

    protected void applyFadeOut(@FloatRange(from = 0.0f, to = 1.0f) float percent) {
        itemView.setAlpha(state.item.hasFixedAlpha() ? 1.0f : (1.0f - percent));
    }

    /**
     * Clearing focus and any running animation first keeps a recycled view from carrying the
     * previous row's state into the new one.
     */
    final void bind(RecyclerScrollView scrollView, T item) {
        itemView.clearFocus();
        itemView.clearAnimation();
        itemView.setOnClickListener(clickListener);

        // Existing RecyclerView.LayoutParams are kept; any other type is replaced with full-width,
        // wrap-content params.
        if (!(itemView.getLayoutParams() instanceof RecyclerView.LayoutParams))
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        // State is stored before onBind, so the click listener and the apply* helpers already see
        // the new item while the subclass binds.
        state.item = item;
        state.scrollView = scrollView;

        onBind(scrollView, item);
    }

    /**
     * Does not touch state or the listener, so the item from the last bind stays in effect.
     */
    final void update(RecyclerScrollView scrollView, T item) {
        onRefresh(scrollView, item);
    }

    final RowState<T> getState() {
        return state;
    }

    public abstract void onBind(RecyclerScrollView scrollView, T item);

    public abstract boolean hasFixedSize();

    public abstract void onRefresh(RecyclerScrollView scrollView, T item);

    /**
     * Returns the measured height for the given specs; subclasses may override, for example to
     * skip hidden views.
     */
    public int measureHeight(int widthMeasureSpec, int heightMeasureSpec) {
        itemView.measure(widthMeasureSpec, heightMeasureSpec);
        return itemView.getMeasuredHeight();
    }


    /**
     * ************ Library internals *************
     */

    /** AspectJ internals */

    private static JoinPoint.StaticPart onClickJoinPoint;

    static {
        // Runs once when the class loads, so onClickJoinPoint is set before any listener can fire.
        initJoinPoints();
    }

    /**
     * Builds the static description of executing onClick(View) in the anonymous listener class
     * RowViewHolder$1, which the listener pairs with its runtime arguments when logging.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("RowViewHolder.java", RowViewHolder.class);

        onClickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ixvoza.mCare.ui.rows.RowViewHolder$1", "android.view.View", "v", "", "void"), 239);
    }
}
