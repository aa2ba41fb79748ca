/*
 * Abstract Row that carries the MenuEntry it displays and adds a second bound listener:
 * notifyBound first runs the base Row listener, then the optional ModelRowListener with the row
 * cast to ModelRow.
 */
package com.ixvoza.mCare.ui.rows;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoza.mCare.model.Menu;
import com.ixvoza.mCare.model.MenuEntry;

public abstract class ModelRow extends Row {
    @Nullable
    private ModelRowListener listener;
    @NonNull
    private MenuEntry model;

    public interface ModelRowListener {
        void onRowBound(RowViewHolder rowViewHolder, ModelRow modelRow);
    }

    @Override
    void notifyBound(RowViewHolder holder, Row row) {
        super.notifyBound(holder, row);
        if (this.listener != null) {
            this.listener.onRowBound(holder, (ModelRow) row);
        }
    }

    public ModelRow(@NonNull Menu menu, @NonNull MenuEntry model2) {
        this.model = model2;
    }

    @NonNull
    public MenuEntry getModel() {
        return this.model;
    }

    /**
     * Passing null clears the listener, and notifyBound then skips it.
     */
    public void setListener(ModelRowListener listener2) {
        this.listener = listener2;
    }
}
