package com.ixvoza.mCare.ui.custom;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ixvoza.mCare.Defaults;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.extensions.UiExtensionsKt;
import com.ixvoza.mCare.model.WidgetMenuItem;
import com.ixvoza.mCare.model.types.AuthMethod;
import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.base.MCareImageView;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.helpers.ImageLoader;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link RecyclerView.Adapter} implementation for widget menu items.
 */
public class WidgetMenuItemsAdapter extends RecyclerView.Adapter<WidgetMenuItemsAdapter.WidgetMenuItemViewHolder> {

    /**
     * An abstract {@link RecyclerView.ViewHolder} implementation.
     */
    abstract class WidgetMenuItemViewHolder extends RecyclerView.ViewHolder {

        WidgetMenuItemViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Binds an item to this view holder.
         *
         * @param item  a {@link WidgetMenuItem} object to bind to the view holder
         */
        abstract void bind(final WidgetMenuItem item);
    }

    /**
     * The implementation of a {@link WidgetMenuItemViewHolder} for items of unsupported types.
     */
    class EmptyWidgetMenuItemViewHolder extends WidgetMenuItemViewHolder {

        EmptyWidgetMenuItemViewHolder(View v) {
            super(v);
        }

        /**
         * Does nothing; the empty layout has no content to bind.
         *
         * @param t  {@inheritDoc}
         */
        @Override void bind(@NonNull final WidgetMenuItem t) {
        }
    }

    /**
     * The implementation of a {@link WidgetMenuItemViewHolder} for basic items.
     */
    class BasicWidgetMenuItemViewHolder extends WidgetMenuItemViewHolder {

        /**
         * A title.
         */
        private MCareTextView title;
        /**
         * An icon.
         */
        private MCareImageView icon;

        BasicWidgetMenuItemViewHolder(View v) {
            super(v);
            this.title = v.findViewById(R.id.widget_menu_item_basic_title);
            this.icon = v.findViewById(R.id.widget_menu_item_basic_icon);
        }

        /**
         * Binds a {@link WidgetMenuItem} to a basic item view.
         *
         * @param t  {@inheritDoc}
         */
        @Override void bind(final WidgetMenuItem t) {
            if (t == null) return;

            title.setSanitizedText(t.getTitle());

            if (Defaults.IS_TEST_ENVIROMENT) {
                // Only in debug UI mode; getType must be non-null here or this throws.
                itemView.setContentDescription(t.getType().toString());
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The listener field is read at click time, so the current listener is used,
                    // not the one present at bind time.
                    UiExtensionsKt.postDelayedAvoidDoubleClick(v);

                    if (listener != null) {
                        listener.onItemClick(v, t);
                    }
                }
            });

            if (!TextUtils.isEmpty(t.getIcon())) {
                Glide.with(itemView.getContext())
                        .load(ImageLoader.resolveUrl(t.getIcon()))
                        .listener(new RequestListener<Drawable>() {
                            // Returning true tells Glide the failure is handled. The icon is
                            // cleared here so a recycled holder does not keep an earlier item's
                            // image.
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                icon.setImageDrawable(null);
                                return true;
                            }

                            // Returning false lets Glide put the loaded drawable into the target
                            // as usual.
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(icon);
            }
            else {
                // Holders are recycled, so an item with no icon must clear the image left by an
                // earlier item.
                icon.setImageDrawable(null);
            }
        }
    }

    /**
     * The implementation of a {@link WidgetMenuItemViewHolder} for card items.
     */
    class CardWidgetMenuItemViewHolder extends WidgetMenuItemViewHolder {

        /**
         * A title.
         */
        private MCareTextView title;
        /**
         * A description.
         */
        private MCareTextView description;
        /**
         * An icon.
         */
        private MCareImageView icon;

        CardWidgetMenuItemViewHolder(View v) {
            super(v);
            this.title = v.findViewById(R.id.widget_menu_item_card_title);
            this.description = v.findViewById(R.id.widget_menu_item_card_description);
            this.icon = v.findViewById(R.id.widget_menu_item_card_icon);
        }

        /**
         * Binds a {@link WidgetMenuItem} to a card item view.
         *
         * @param t  {@inheritDoc}
         */
        @Override void bind(final WidgetMenuItem t) {
            if (t == null) return;

            if (Defaults.IS_TEST_ENVIROMENT) {
                itemView.setContentDescription(t.getType().toString());
            }

            description.setSanitizedText(t.getDescription());
            title.setSanitizedText(t.getTitle());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(final View v) {
                    UiExtensionsKt.postDelayedAvoidDoubleClick(v);

                    if (listener != null) {
                        listener.onItemClick(v, t);
                    }
                }
            });

            if (!TextUtils.isEmpty(t.getIcon())) {
                Glide.with(itemView.getContext())
                        .load(ImageLoader.resolveUrl(t.getIcon()))
                        .listener(new RequestListener<Drawable>() {

                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                icon.setImageDrawable(null);
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(icon);
            } else {
                // Clears any icon left from the item this recycled holder showed before.
                icon.setImageDrawable(null);
            }
        }
    }

    /**
     * The implementation of a {@link WidgetMenuItemViewHolder} for button items.
     */
    class ButtonWidgetMenuItemViewHolder extends WidgetMenuItemViewHolder {

        /**
         * A button.
         */
        private MCareButton button;

        ButtonWidgetMenuItemViewHolder(View v) {
            super(v);
            // The button layout's root view must be an MCareButton, or this cast throws.
            button = (MCareButton) v;
        }

        /**
         * Binds a {@link WidgetMenuItem} to a button item view.
         *
         * @param item  {@inheritDoc}
         */
        @Override void bind(final WidgetMenuItem item) {
            if (item == null) return;

            if (Defaults.IS_TEST_ENVIROMENT) {
                itemView.setContentDescription(item.getType().toString());
            }

            button.setTranslatedText(item.getTitle());
            button.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, item);
                    }
                }
            });
        }
    }

    /**
     * A list of {@link WidgetMenuItem} objects.
     */
    private List<WidgetMenuItem> items;
    /**
     * A flag informing the exposure mode: <b>true</b> - limited, <b>false</b> - full.
     */
    private boolean limited;
    /**
     * A flag informing view expansion: <b>true</b> - expanded, <b>false</b> - collapsed.
     */
    private boolean expanded;
    /**
     * An {@link OnWidgetMenuItemClickListener} object.
     */
    private OnWidgetMenuItemClickListener listener;

    /**
     * @return
     * Returns {@link #items} count (all visible items, regardless of expansion).
     */
    public int getTotalItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Collapses the view, hiding the items beyond the visible ones.
     * <p/>
     * Notifies the adapter about item range change.
     */
    private void collapse() {
        if (expanded) {
            expanded = false;
            // The expanded flag changes first, so getItemCount already reports the collapsed size
            // when RecyclerView reacts. With 5 items in limited mode this removes 2 items starting
            // at position 3. When not limited, the count is 0. Requires items to be non-null.
            notifyItemRangeRemoved(getVisibleItemCount(), items.size() - getVisibleItemCount());
        }
    }

    /**
     * Expands the contracted view and notifies the adapter about item range change.
     */
    private void expand() {
        if (!expanded) {
            expanded = true;
            // Mirror of collapse: with 5 limited items this inserts 2 items at position 3. The
            // flag is set first so getItemCount matches the notification.
            notifyItemRangeInserted(getVisibleItemCount(), items.size() - getVisibleItemCount());
        }
    }

    /**
     * Fetches the item count shown while collapsed.
     *
     * @return
     * <b>3</b> if {@link #limited} is <b>true</b> and there are at least 3 {@link #items},
     * otherwise the number of {@link #items}
     */
    private int getVisibleItemCount() {
        // For example, in limited mode 2 items give 2 and 7 items give 3. Outside limited mode the
        // count is always the full size.
        if (items == null) return 0;
        // At most three items are shown in limited mode
        return limited
                && 3 <= this.items.size()
                    ? 3
                    : this.items.size();
    }

    /**
     * Creates an unlimited, expanded adapter.
     *
     * @param items     A {@link List} of {@link WidgetMenuItem} to assign to initiate the adapter.
     * @param listener  An {@link OnWidgetMenuItemClickListener} object to assign to initiate the adapter.
     */
    public WidgetMenuItemsAdapter(List<WidgetMenuItem> items, OnWidgetMenuItemClickListener listener) {
        // setItems does not read the flags, so it can run before they are set.
        setItems(items);
        this.limited = false;
        this.expanded = true;
        this.listener = listener;
    }

    /**
     * Creates a limited adapter.
     *
     * @param items     A {@link List} of {@link WidgetMenuItem} to assign to initiate the adapter.
     * @param expanded  A value for {@link #expanded} to assign to initiate the adapter.
     * @param listener  An {@link OnWidgetMenuItemClickListener} object to assign to initiate the adapter.
     * @see #WidgetMenuItemsAdapter(List, OnWidgetMenuItemClickListener)
     */
    public WidgetMenuItemsAdapter(List<WidgetMenuItem> items, boolean expanded, OnWidgetMenuItemClickListener listener) {
        setItems(items);
        this.limited = true;
        // With expanded false, at most three items show until toggleExpanded is called.
        this.expanded = expanded;
        this.listener = listener;
    }

    /**
     * Assigns a given {@link List} to {@link #items}.
     * <p/>
     * Keeps only the visible items; a <b>null</b> list leaves {@link #items} <b>null</b>.
     *
     * @param items  A {@link List} of {@link WidgetMenuItem} to assign {@link #items}.
     */
    private void setItems(List<WidgetMenuItem> items) {
        // A new list is built, so later changes to the caller's list do not reach the adapter. An
        // empty input gives an empty list, not null.
        List<WidgetMenuItem> visible = new ArrayList<>();
        if (items == null) {
            visible = null;
        }
        else {
            for (WidgetMenuItem w : items) {
                // Every element must be non-null, because getVisible is called on each one.
                if (w.getVisible()) {
                    visible.add(w);
                }
            }
        }

        this.items = visible;
    }

    /**
     * Toggles between the expanded and the collapsed state.
     *
     * @return
     * The new value of {@link #expanded}
     */
    public boolean toggleExpanded() {
        // Both branches call helpers that return early if the state already matches, so the return
        // value is always the new state.
        if (expanded) {
            collapse();
        }
        else {
            expand();
        }

        return expanded;
    }

    /**
     * Properly creates and inflates a {@link WidgetMenuItemViewHolder} object.
     *
     * @param parent    the {@link ViewGroup} parent with menu items
     * @param viewType  the ordinal of the item {@link AuthMethod}
     * @return
     * A newly created, inflated and initiated {@link com.ixvoza.mCare.ui.custom.WidgetMenuItemsAdapter.WidgetMenuItemViewHolder} object
     */
    @NonNull
    @Override
    public WidgetMenuItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        WidgetMenuItemViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // viewType is the AuthMethod ordinal from getItemViewType. Any other value, including
        // _UNKNOWN, falls through to the empty layout.
        if (viewType == AuthMethod.BASIC.ordinal()) {
            v = inflater.inflate(R.layout.mva10_widget_menu_item_basic, parent, false);
            holder = new BasicWidgetMenuItemViewHolder(v);
        }
        else if (viewType == AuthMethod.CARD.ordinal()) {
            v = inflater.inflate(R.layout.mva10_widget_menu_item_card, parent, false);
            holder = new CardWidgetMenuItemViewHolder(v);
        }
        else if (viewType == AuthMethod.BUTTON.ordinal()) {
            v = inflater.inflate(R.layout.mva10_widget_menu_item_button, parent, false);
            holder = new ButtonWidgetMenuItemViewHolder(v);
        }
        else {
            v = inflater.inflate(R.layout.mva10_widget_empty, parent, false);
            holder = new EmptyWidgetMenuItemViewHolder(v);
        }

        return holder;
    }

    /**
     * Implements a route for the generic {@link RecyclerView.Adapter#onBindViewHolder(RecyclerView.ViewHolder, int) onBindViewHolder} method.
     *
     * @param holder    the {@link com.ixvoza.mCare.ui.custom.WidgetMenuItemsAdapter.WidgetMenuItemViewHolder} to bind the {@link WidgetMenuItem} object to
     * @param position  the position of the {@link WidgetMenuItem} on the {@link #items} collection
     */
    @Override
    public void onBindViewHolder(@NonNull WidgetMenuItemViewHolder holder, int position) {
        // Each bind implementation returns early on null, so a null slot renders as an unbound
        // holder.
        if (this.items.get(position) != null) {
            holder.bind(((WidgetMenuItem) this.items.get(position)));
        }
        else {
            holder.bind(null);
        }
    }

    /**
     * @return
     * Item count based on {@link #expanded}:
     * <ul>
     * <li>
     * <b>0</b> if {@link #items} is <b>null</b>
     * </li>
     * <li>
     * If {@link #expanded} is set to <b>false</b>, then the return value is
     * {@link #getVisibleItemCount()}
     * </li>
     * <li>
     * If {@link #expanded} is set to <b>true</b>, then the return value is
     * the whole size of the {@link #items} collection
     * </li>
     * </ul>
     */
    @Override
    public int getItemCount() {
        // When collapsed in full mode, getVisibleItemCount equals the size, so the count is the
        // same either way.
        return items == null
                ? 0
                : !this.expanded
                    ? getVisibleItemCount()
                    : this.items.size();
    }

    /**
     * @return
     * The ordinal of the {@link WidgetType} of the {@link WidgetMenuItem} <br>
     * {@link WidgetType#_UNKNOWN} if has caught any thrown exceptions
     */
    @Override
    public int getItemViewType(int position) {
        try {
            items.get(position);
            // The ordinal must match the AuthMethod checks in onCreateViewHolder. Reordering the
            // enum changes both sides together.
            return items.get(position).getType().ordinal();
        } catch (NullPointerException | ArrayIndexOutOfBoundsException e) {
            // A null list or a null type is logged and mapped to _UNKNOWN, which then uses the
            // empty layout.
            AppLogger.logWarningWithThrowable(AppLogger.LogCategory.UI, "Exception at item view type", e);
            return AuthMethod._UNKNOWN.ordinal();
        }
    }

    /**
     * A listener for callbacks on menu items.
     */
    public interface OnWidgetMenuItemClickListener {
        /**
         * Called when a menu item is clicked.
         *
         * @param view  the clicked menu item view
         * @param item  the clicked {@link WidgetMenuItem}
         */
        void onItemClick(View view, WidgetMenuItem item);
    }
}
