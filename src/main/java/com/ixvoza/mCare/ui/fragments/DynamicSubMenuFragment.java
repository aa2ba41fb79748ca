/*
 * Builds a submenu screen from the menu whose id is the current link's destination URL.
 * inflateFooter looks that menu up in the Session and inflates the dynamic layout into the scroll
 * view. It then fills or hides the image, title and description rows from the menu, and lets
 * MenuInflater insert the submenu's entries as icon rows. When no menu is found, an error dialog
 * whose OK button goes back is shown, but the layout is still inflated with its menu-driven rows
 * hidden.
 */
package com.ixvoza.mCare.ui.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.links.LinkContext;
import com.ixvoza.mCare.model.Menu;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.helpers.ImageLoader;
import com.ixvoza.mCare.ui.helpers.MenuInflater;
import com.ixvoza.mCare.ui.rows.MenuIconRow;
import com.ixvoza.mCare.ui.rows.RecyclerScrollView;
import com.ixvoza.mCare.utils.StringUtils;

public class DynamicSubMenuFragment extends AbstractMenuFragment {

    protected ImageView imageView;
    protected LinearLayout imageContainer;

    @Override
    public String getScreenName() {
        return DynamicSubMenuFragment.class.getSimpleName();
    }

    @Override
    public void inflateFooter(LayoutInflater inflater, RecyclerScrollView viewGroup, @Nullable Bundle args) {
        Session session = Session.getInstance();
        final LinkContext linkContext = LinkContext.fromFragment(this);

        Menu subMenu = null;

        // Without a link context no lookup is made and subMenu stays null, which leads to the
        // error dialog below.
        if (linkContext != null) {
            subMenu = Session.getInstance().findMenuByIdString(linkContext.getPageModel().getDestinationUrl());
        }

        if (subMenu == null) {

            // Showing the dialog does not stop this method; inflation continues below, so the
            // screen behind the dialog is built in its empty state.
            new AlertDialog.Builder(getActivity())
                    .setTitle(session.getStringOrKey("texts.error.title"))
                    .setMessage(session.getStringOrKey("texts.error.message"))
                    .setPositiveButton(session.getLanguageEntry("texts.inapp.ok"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            onBackIconClick();
                        }
                    })
                    .create()
                    .show();
        }

        RecyclerScrollView rv = (RecyclerScrollView) inflater.inflate(R.layout.fragment_menu_dynamic,
                viewGroup, true);

        imageContainer = (LinearLayout) rv.findViewByRowViewId(R.id.fragment_menu_dynamic_image_container);
        imageView = (ImageView) imageContainer.findViewById(R.id.fragment_menu_dynamic_image);

        // Hiding the container alone would leave its row in the scroll view, so that row is also
        // removed by view id.
        if (subMenu == null || StringUtils.isBlank(subMenu.getImagePath())) {
            imageContainer.setVisibility(View.GONE);
            rv.removeRowsByViewId(R.id.fragment_menu_dynamic_image_container);
        } else {
            ImageLoader.with(getActivity(), session).loadDeprecated(subMenu.getImagePath()).into(imageView);
        }

        rv.setDefaultRowBackgroundColor(ContextCompat.getColor(getContext(), R.color.PALETTE_Vodafone_Neutral_EB));

        final TextView title = (MCareTextView) rv.findViewByRowViewId(R.id.fragment_menu_dynamic_title);

        if (subMenu != null) {
            final String titleString = session.getStringOrKey(subMenu.getTitleKey());

            // A blank translation keeps whatever text the layout already holds instead of showing
            // an empty title.
            if (!StringUtils.isBlank(titleString)) {
                title.setText(titleString);
            }
        } else {
            title.setVisibility(View.GONE);
        }

        LinearLayout descriptionContainer = (LinearLayout) rv.findViewByRowViewId(R.id.fragment_menu_club_dynamic_description_container);

        TextView description = (TextView) rv.findViewByRowViewId(R.id.fragment_menu_dynamic_description);

        if (subMenu != null && !StringUtils.isBlank(subMenu.getText())) {
            description.setText(session.getStringOrKey(subMenu.getText()));
        } else {
            descriptionContainer.setVisibility(View.GONE);
        }

        TextView dynamicSubTitle = (TextView) rv.findViewByRowViewId(R.id.fragment_menu_dynamic_submenu_title);
        dynamicSubTitle.setText(session.getStringOrKey("texts.submenus.menu"));

        // Submenu rows go before the last existing row; for example, with 6 rows they are inserted
        // at index 5, so the original last row stays at the bottom.
        int insertAt = viewGroup.getRowCount()-1;

        // The submenu heading is hidden only when a menu exists and the inflater reports zero or
        // fewer rows; with no menu the heading stays visible.
        if ((subMenu != null && MenuInflater.inflateMenu(DynamicSubMenuFragment.this, viewGroup, subMenu, MenuIconRow.class,
                null, insertAt, null, getScreenName()) <= 0)) {
            dynamicSubTitle.setVisibility(View.GONE);

        }
    }

    @Override
    protected void onBackIconClick(){
        super.onBackIconClick();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
