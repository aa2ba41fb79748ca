/*
 * Handles a link by showing a dialog saying the feature will come in a later release. Both entry
 * points pass a context to one private method, which picks Portuguese or English texts from the
 * stored locale preference and shows them with a single OK button.
 */
package com.ixvoza.mCare.links.actions;

import android.content.Context;
import android.os.Bundle;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.links.BaseLinkHandler;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.model.types.CountryCode;
import com.ixvoza.mCare.storage.AppPreferences;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.BaseFragment;
import com.ixvoza.mCare.ui.base.MCareDialog;

/**
 * Shows a dialog telling that the feature will be available in a future release.
 */
public final class ComingSoonLinkAction extends BaseLinkHandler {

    /**
     * Takes any arguments and ignores them; the action keeps no state.
     */
    public ComingSoonLinkAction(Object... params) {

    }

    private void showComingSoon(@NonNull Context context) {

        Session session = Session.getInstance();
        String languageTitle;
        String languageBody;

        // The stored locale is compared, ignoring case, with the Portuguese code. A match picks
        // the Portuguese texts and any other value picks the English ones.
        if (AppPreferences.localePref.readValue("PT").equalsIgnoreCase(CountryCode.PORTUGUESE.toString())) {
            languageTitle = "Brevemente";
            languageBody = "Esta funcionalidade será disponibilizada numa versão futura desta aplicação";
        } else {
            languageTitle = "Soon";
            languageBody = "This feature will be available in a future release of this application";
        }

        // The only button is a negative one with the OK label, so the dialog can only be
        // dismissed.
        MCareDialog.MCareDialogBuilder builder = new MCareDialog.MCareDialogBuilder(context)
                .setScreenName(getPageName())
                .setTitle(languageTitle)
                .setMessage(languageBody)
                .setNegativeButton(session.getStringOrResource("texts.inapp.ok", R.string.texts_inapp_ok));

        builder.create().show();
    }

    @Override
    public void performActivityAction(@NonNull Link linkDescription, @NonNull ActivityBase activity, @Nullable ViewFlipper containingViewFlipper, @Nullable Bundle extraBundle) {

        this.showComingSoon(activity);
    }

    @Override
    public void performFragmentAction(@NonNull Link link, @NonNull BaseFragment fragment, @Nullable Bundle extraBundle) {

        this.showComingSoon(fragment.getContext());
    }
}
