/*
 * Row built from a MenuEntry that shows an optional icon, a localized title and an optional short
 * description in the striped, shadowed menu layout. MenuIconViewHolder looks up its child views
 * once in its constructor. Its onBind applies the list's background and side spacing, loads the
 * icon through ImageLoader, and hides the icon or the description when its source string is empty.
 */
package com.ixvoza.mCare.ui.rows;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.model.Menu;
import com.ixvoza.mCare.model.MenuEntry;
import com.ixvoza.mCare.ui.base.MCareLinearLayout;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.helpers.ImageLoader;
import com.ixvoza.mCare.utils.StringUtils;

public class MenuIconRow extends ModelRow {
    @Override
    public int getRowType() {
        return RowType.MENU_ICON_WITH_TEXT_STRIPED_SHADOWED.ordinal();
    }

    public MenuIconRow(@NonNull Menu menu, @NonNull MenuEntry model) {
        super(menu, model);
    }

    @Override
    @NonNull
    public RowViewHolder createViewHolder(@NonNull ViewGroup parent, @NonNull LayoutInflater inflater) {
        // Inflated with attachToRoot false, so the list, not the inflater, adds the view to the
        // parent.
        return new MenuIconViewHolder(inflater.inflate(R.layout.view_row_menu_icon_with_text_stripe_shadowed, parent, false));
    }

    public class MenuIconViewHolder extends RowViewHolder<MenuIconRow> {
        protected MCareLinearLayout container;
        protected ImageView icon;
        protected MCareTextView topText;
        protected MCareTextView bottomText;

        @Override
        public boolean hasFixedSize() {
            return true;
        }

        @Override
        public void onRefresh(@NonNull RecyclerScrollView listView, @NonNull MenuIconRow row) {
        }

        public MenuIconViewHolder(View itemView) {
            super(itemView);
            // Child views are looked up once and reused on every bind; the three inner views are
            // searched inside the container.
            this.container = (MCareLinearLayout) itemView.findViewById(R.id.view_row_menu_icon_with_text_stripe_shadowed_container);
            this.icon = (ImageView) this.container.findViewById(R.id.view_row_menu_icon_with_text_stripe_shadowed_icon);
            this.topText = (MCareTextView) this.container.findViewById(R.id.view_row_menu_icon_with_text_stripe_shadowed_top_text);
            this.bottomText = (MCareTextView) this.container.findViewById(R.id.view_row_menu_icon_with_text_stripe_shadowed_bottom_text);
        }

        @Override
        public void onBind(@NonNull RecyclerScrollView listView, @NonNull MenuIconRow row) {
            Session session = Session.getInstance();
            if (listView.getDefaultRowBackgroundColor() != 0) {
                this.itemView.setBackgroundColor(listView.getDefaultRowBackgroundColor());
            }
            // The list's default margins are applied as horizontal padding, not margins, and
            // vertical padding is cleared.
            this.itemView.setPadding(listView.getDefaultRowMarginLeft(), 0, listView.getDefaultRowMarginRight(), 0);
            MenuEntry model = row.getModel();
            String iconUrlStr = model.getIconSubMenu();
            String shortDesc = session.getShortDescription(model.getShortDescription());
            // A null or empty icon URL sets the icon to GONE, so it takes no layout space.
            if (!StringUtils.isNullOrEmpty(iconUrlStr)) {
                this.icon.setVisibility(View.VISIBLE);
                ImageLoader.with(this.itemView.getContext(), session).loadDeprecated(iconUrlStr).into(this.icon);
            } else {
                this.icon.setVisibility(View.GONE);
            }
            // The title resolves the entry's localized-string key through Session.
            this.topText.setText(session.getStringOrKey(model.getLocalizedString()));
            if (!StringUtils.isNullOrEmpty(shortDesc)) {
                this.bottomText.setVisibility(View.VISIBLE);
                this.bottomText.setText(shortDesc);
                // Both branches set visibility explicitly, so a recycled holder never keeps the
                // previous row's state.
                return;
            }
            this.bottomText.setVisibility(View.GONE);
            this.bottomText.setText(shortDesc);
        }
    }
}
