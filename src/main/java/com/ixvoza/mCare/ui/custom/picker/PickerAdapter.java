/*
 * Supplies picker rows from a list of index/text pairs. In circular mode it reports
 * Integer.MAX_VALUE rows and maps each adapter position onto the list with a modulo, so scrolling
 * seems endless; otherwise positions map one to one. The view holder reads its text through
 * getItem, so both modes share the same binding path.
 */
package com.ixvoza.mCare.ui.custom.picker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvoza.mCare.R;

import java.util.ArrayList;
import java.util.List;

public class PickerAdapter extends RecyclerView.Adapter<PickerAdapter.PickerViewHolder> {

    private boolean circular;
    private List<Pair<Integer, String>> items = new ArrayList<>();

    public PickerAdapter(boolean circular) {
        this.circular = circular;
    }

    private int wrapPosition(int position) {
        // For example, with 7 items, position 1073741825 wraps to index 2.
        return circular ? position % items.size() : position;
    }

    public Pair<Integer, String> getItem(int position) {
        int index = wrapPosition(position);
        // An out-of-range position returns null instead of throwing, for example position 0 of an
        // empty non-circular list.
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        } else {
            return null;
        }
    }

    /**
     * @return The position in the middle of the picker when it is circular, otherwise 0;
     * used to start/center the cycle
     */
    public int getMiddlePosition() {
        // Integer.MAX_VALUE / 2 is 1073741823, which leaves about a billion rows on each side;
        // with 7 items it wraps to index 0, so the first item starts centered.
        return circular ? getItemCount() / 2 : 0;
    }

    @Override
    public int getItemCount() {
        return circular ? Integer.MAX_VALUE : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PickerViewHolder holder, int position) {
        holder.bind(position);
    }

    @NonNull
    @Override
    public PickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_picker_item, parent, false));
    }

    @Override
    public void onViewRecycled(@NonNull PickerViewHolder viewHolder) {
        super.onViewRecycled(viewHolder);
        viewHolder.recycle();
    }


    public void setItems(List<Pair<Integer, String>> items) {
        // A null list is ignored and the current rows stay. Otherwise the pairs are copied into
        // this adapter's own list, and then every row is rebound.
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Non-static, so bind can call the adapter's getItem with its current list and mode.
     */
    class PickerViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public PickerViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_value);
        }

        public void bind(int position) {
            Pair<Integer, String> item = getItem(position);
            if (item != null) {
                textView.setText(item.second);
            }
        }

        public void recycle() {
        }
    }
}
