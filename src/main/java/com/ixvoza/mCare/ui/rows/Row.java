package com.ixvoza.mCare.ui.rows;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import java.util.List;

/**
 * Base class of all list rows. getRowType returns a RowType ordinal.
 */
public abstract class Row {
    private List<Row> children = null;
    private boolean enabled = false;
    private RowListener listener = null;
    private boolean selected = false;
    private RowState state = null;

    /**
     * Ordinals serve as row type ids, so reordering entries changes every id.
     */
    public enum RowType {
        SPACER,
        DIVIDER,
        LARGE_TEXT,
        TWO_COLUMNN_TEXT,
        MENU_ICON_WITH_TEXT_STRIPED_SHADOWED,
        MENU_COMPOSITE_BUTTON_SIMPLE
    }

    public interface RowListener {
        void onRowBound(RowViewHolder rowViewHolder, Row row);
    }

    final class RowState {
        /**
         * -1 marks a stamp or flags not yet assigned.
         */
        long stamp = -1;
        int flags = -1;

        public RowState() {
        }
    }

    public abstract RowViewHolder createViewHolder(@NonNull ViewGroup viewGroup, @NonNull LayoutInflater layoutInflater);

    public abstract int getRowType();

    public void setSpacing(int height) {
    }

    public void setTag(String value) {
    }

    public boolean isSelected() {
        return this.selected;
    }

    public List<Row> getChildren() {
        return this.children;
    }

    final RowState getState() {
        return this.state;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Replaces any earlier state; only the stamp is set and listView is unused.
     */
    final void initState(RecyclerScrollView listView, long stamp) {
        this.state = new RowState();
        this.state.stamp = stamp;
    }

    /**
     * Overrides must call super so the row listener still fires.
     */
    @CallSuper
    void notifyBound(RowViewHolder holder, Row row) {
        if (this.listener != null) {
            this.listener.onRowBound(holder, row);
        }
    }

    public void setListener(RowListener listener2) {
        this.listener = listener2;
    }

    private OnRowClickListener clickListener = null;

    /**
     * Told when the row's view is clicked (RowViewHolder forwards the click).
     */
    public interface OnRowClickListener {
        void onRowClick(RowViewHolder holder, Row row);
    }

    public void setOnRowClickListener(OnRowClickListener clickListener) {
        this.clickListener = clickListener;
    }

    void onRowClick(RowViewHolder holder, Row row) {
        if (this.clickListener != null) {
            this.clickListener.onRowClick(holder, row);
        }
    }

    /**
     * Rows that keep full opacity while the list animates them; none by default.
     */
    public boolean hasFixedAlpha() {
        return false;
    }

    /**
     * The row's measured height (-1 until RecyclerScrollView measures it) and its stable item id.
     */
    public static final class RowSize {
        public int height = -1;
        public long id;
    }

    private final RowSize size = new RowSize();

    public RowSize getSize() {
        return this.size;
    }

    /**
     * The adapter's view type; the row type unless a row sets its own.
     */
    public int getViewType() {
        return getRowType();
    }

    /**
     * Called by RecyclerScrollView when the row is added: the id becomes the row's stable id.
     */
    final void attachTo(RecyclerScrollView listView, long id) {
        initState(listView, id);
        this.size.id = id;
    }

    public void setId(int id) {
        this.size.id = id;
    }

    /**
     * A row's children are listed right after it while it has them.
     */
    public boolean isExpanded() {
        return this.children != null && !this.children.isEmpty();
    }
}
