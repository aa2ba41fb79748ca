/*
 * Shows an overlay that lists the conflicts found for a product change in one block and their
 * resolutions in another, then performs the change when the user confirms. newInstance packs the
 * product, an optional campaign and both text lists into the arguments. populateBlocks reads them
 * back, sends a conflict tracking event and inflates one row per text. onExecute calls
 * subscribeProduct, which sends an add or delete request through ProductSubscriptionHelper; the
 * listener routes the answer to onSubscriptionResult. That method tracks the outcome, sets the
 * callback status, closes the overlay, shows a success or error screen in the parent ViewFlipper
 * and, on success, flips the product's subscribed flag and updates the cached short products.
 */
package com.ixvoza.mCare.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.util.Pair;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.analytics.OmnitureEntry;
import com.ixvoza.mCare.analytics.TrackingKey;
import com.ixvoza.mCare.model.PegaCampaignContext;
import com.ixvoza.mCare.model.Product;
import com.ixvoza.mCare.model.responses.ProductChangeResponse;
import com.ixvoza.mCare.model.responses.ShortProductsResponse;
import com.ixvoza.mCare.model.types.ProductType;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.helpers.ProductSubscriptionHelper;
import com.ixvoza.mCare.ui.helpers.SuccessMessageHelper;
import com.ixvoza.mCare.ui.helpers.UiMessageHelper;
import com.ixvoza.mCare.utils.SerializableHolder;

import java.util.ArrayList;
import java.util.List;

public class ConflictSolverFragment extends AbstractConflictSolverOverlayFragment
{
    /**
     * Inner containers found inside the blocks passed to populateBlocks; they stay null when the
     * matching block is null, and addProblemViews then adds nothing.
     */
    ViewGroup     topBlockContainer;
    ViewGroup     secondBlockContainer;

    /**
     * Read back from the arguments in populateBlocks, so that has to run before onExecute, which
     * dereferences product to choose the action; campaign may stay null.
     */
    Product         product;
    PegaCampaignContext campaign;

    /**
     * Problems, solutions and product are wrapped in SerializableHolder, while the campaign is
     * stored as a Parcelable and only when non-null, so reading ARG_CAMPAIGN gives null when none
     * was supplied.
     */
    private static final String ARG_PROBLEMS = "ARG_PROBLEMS";
    private static final String ARG_SOLUTIONS = "ARG_SOLUTIONS";
    private static final String ARG_PRODUCT = "ARG_PRODUCT";
    private static final String ARG_CAMPAIGN = "ARG_CAMPAIGN";

    /**
     * A new helper is created on every subscribeProduct call; this field keeps the latest one.
     */
    ProductSubscriptionHelper subscriptionHelper;

    /**
     * onResult hands the success flag and the response straight to onSubscriptionResult.
     */
    private ProductSubscriptionHelper.ChangeListener subscriptionListener = new ProductSubscriptionHelper.ChangeListener()
    {
        @Override
        public void onResult (boolean success, ProductChangeResponse response)
        {
            onSubscriptionResult (success, response);
        }

        @Override
        public void onProductsConflict (List <String> list, List <String> list1)
        {

        }
    };

    /**
     * Inflates with attachToRoot false so that inflate returns the row itself, which can be given
     * its text and then added explicitly. The row layout's root has to be an MCareTextView or the
     * cast fails. When the container is non-null, texts must be non-null too, because the loop
     * iterates it directly.
     */
    private void addProblemViews (LayoutInflater inflater, ViewGroup container, List <String> texts)
    {
        if (container != null)
        {
            for (String text : texts)
            {
                TextView textView = (MCareTextView) inflater.inflate (R.layout.view_subscription_conflict_solver_item, container, false);
                textView.setText (text);
                container.addView (textView);
            }
        }
    }

    /**
     * Shows loading first, and onSubscriptionResult hides it again. The action reverses the
     * current state: an already subscribed product is sent as DELETE, any other as ADD.
     */
    private void subscribeProduct()
    {
        showLoading();

        subscriptionHelper = new ProductSubscriptionHelper();

        ProductSubscriptionHelper.ProductAction action = product.isSubscribed() ? ProductSubscriptionHelper.ProductAction.DELETE : ProductSubscriptionHelper.ProductAction.ADD;

        // Passes the campaign as read from the arguments, which may be null, and this listener for
        // the answer.
        subscriptionHelper.subscribe (this, product, action, true, campaign, subscriptionListener, true);
    }

    /**
     * Builds the fragment with everything populateBlocks later reads; the campaign key is left out
     * of the bundle when campaignContext is null.
     */
    public static ConflictSolverFragment newInstance (Product product, PegaCampaignContext campaignContext, List<String> problems, List<String> solutions)
    {
        ConflictSolverFragment f = new ConflictSolverFragment ();

        Bundle args = new Bundle ();
        args.putSerializable (ARG_PROBLEMS, new SerializableHolder<> (problems));
        args.putSerializable (ARG_SOLUTIONS, new SerializableHolder<> (solutions));
        args.putSerializable (ARG_PRODUCT, new SerializableHolder<> (product));
        if (campaignContext != null)
        {
            args.putParcelable (ARG_CAMPAIGN, campaignContext);
        }

        f.setArguments (args);

        return f;
    }

    /**
     * Same as the four-argument factory with no campaign, so populateBlocks reads a null campaign.
     */
    public static ConflictSolverFragment newInstance (Product product, List<String> problems, List<String> solutions)
    {
        return newInstance (product, null, problems, solutions);
    }

    private void onSubscriptionResult (boolean success, ProductChangeResponse response)
    {
        // The answer ends the loading that subscribeProduct showed, whatever the result screen.
        hideLoading ();

        // Counts only when the call succeeded and the response reports the change as done;
        // short-circuiting means response is not asked when success is false.
        boolean result = success && response.isChangeSuccess ();

        // texts.error.message
        Session session = Session.getInstance ();
        String message = session.getLanguageEntry ("texts.error.message");

        // Keeps the generic error text when product is null. Otherwise the message comes from the
        // product type and its subscribed state before the change on success, or is resolved from
        // the response on failure. omniPairs stays null for any type not handled by the switch,
        // and that null is still passed on for tracking and page-name lookup.
        List omniPairs = null;
        if (product != null)
        {
            message = success ? ProductSubscriptionHelper.getSubscriptionResultMessage (product.getTypeEnum (), product.isSubscribed ()) : ProductSubscriptionHelper.resolveErrorMessage (session, response, product.getTypeEnum ());
            switch (product.getTypeEnum ())
            {
                // Each type case follows one pattern: a success outcome gives two pairs, the track
                // state and a replacer joining the placeholder and the product name with §. An
                // error outcome adds a third SET pair of the PageError value, "|" and the message;
                // for a message "M" that is the PageError value followed by "|M".
                case ADDON:
                    if (result)
                    {
                        omniPairs = new ArrayList <> (2);
                        omniPairs.add (new Pair <> (OmnitureEntry.OmnitureKey.TRACK_STATE, "offers and extras - subscribe add-on - success"));
                        omniPairs.add (new Pair <> (OmnitureEntry.OmnitureKey.REPLACER, "<add-on>§" + product.getProductName ()));
                    }
                    else
                    {
                        omniPairs = new ArrayList <> (3);
                        omniPairs.add (new Pair <> (OmnitureEntry.OmnitureKey.TRACK_STATE, "offers and extras - subscribe add-on - error"));
                        omniPairs.add (new Pair <> (OmnitureEntry.OmnitureKey.REPLACER, "<add-on>§" + product.getProductName ()));
                        omniPairs.add (new Pair <> (OmnitureEntry.OmnitureKey.SET, TrackingKey.PageError.getValue () + "|" + message));
                    }
                    break;
                case PROMOTION:
                    if (result)
                    {
                        omniPairs = new ArrayList <> (2);
                        omniPairs.add (new Pair <> (OmnitureEntry.OmnitureKey.TRACK_STATE, "offers and extras - subscribe promotion - success"));
                        omniPairs.add (new Pair <> (OmnitureEntry.OmnitureKey.REPLACER, "<promotion name>§" + product.getProductName ()));
                    }
                    else
                    {
                        omniPairs = new ArrayList <> (3);
                        omniPairs.add (new Pair <> (OmnitureEntry.OmnitureKey.TRACK_STATE, "offers and extras - subscribe promotion - error"));
                        omniPairs.add (new Pair <> (OmnitureEntry.OmnitureKey.REPLACER, "<promotion name>§" + product.getProductName ()));
                        omniPairs.add (new Pair <> (OmnitureEntry.OmnitureKey.SET, TrackingKey.PageError.getValue () + "|" + message));
                    }
                    break;
                case SUPPLEMENTARY_SERVICE:
                    if (result)
                    {
                        omniPairs = new ArrayList <> (2);
                        omniPairs.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "offers and extras - subscribe supplementary service - success"));
                        omniPairs.add(new Pair<>(OmnitureEntry.OmnitureKey.REPLACER, "<supplementary service>§" + product.getProductName()));
                    }
                    else
                    {
                        omniPairs = new ArrayList <>(3);
                        omniPairs.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "offers and extras - subscribe supplementary service - error"));
                        omniPairs.add(new Pair<>(OmnitureEntry.OmnitureKey.REPLACER, "<supplementary service>§" + product.getProductName()));
                        omniPairs.add(new Pair<>(OmnitureEntry.OmnitureKey.SET, TrackingKey.PageError.getValue() + "|" + message));
                    }
                    break;
                case SPECIAL_OFFER:
                    if (result)
                    {
                        omniPairs = new ArrayList<>(2);
                        omniPairs.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "offers and extras - subscribe special offer - success"));
                        omniPairs.add(new Pair<>(OmnitureEntry.OmnitureKey.REPLACER, "<special offer name>§" + product.getProductName()));
                    }
                    else
                    {
                        omniPairs = new ArrayList<>(3);
                        omniPairs.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "offers and extras - subscribe special offer - error"));
                        omniPairs.add(new Pair<>(OmnitureEntry.OmnitureKey.REPLACER, "<special offer name>§" + product.getProductName()));
                        omniPairs.add(new Pair<>(OmnitureEntry.OmnitureKey.SET, TrackingKey.PageError.getValue() + "|" + message));
                    }
                    break;
                case IOT_OFFERS:
                    if (result)
                    {
                        omniPairs = new ArrayList<>(2);
                        omniPairs.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "offers and extras - subscribe iot offer - success"));
                        omniPairs.add(new Pair<>(OmnitureEntry.OmnitureKey.REPLACER, "<iot offer name>§" + product.getProductName()));
                    }
                    else
                    {
                        omniPairs = new ArrayList<>(3);
                        omniPairs.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "offers and extras - subscribe iot offer - error"));
                        omniPairs.add(new Pair<>(OmnitureEntry.OmnitureKey.REPLACER, "<iot offer name>§" + product.getProductName()));
                        omniPairs.add(new Pair<>(OmnitureEntry.OmnitureKey.SET, TrackingKey.PageError.getValue() + "|" + message));
                    }
                    break;
                default:
                    break;
            }
            // Tracking is sent only when a product is known.
            omnitureTracker.trackByList(getActivity(), Session.getInstance(), omniPairs);
        }
        // Uses the combined result, so a call that went through but whose change was not done is
        // reported as error.
        setCallbackStatus (result ? ResultCallback2.CallbackStatus.success : ResultCallback2.CallbackStatus.error);

        // Runs before the outcome screen is shown. Both screens then use the parent of this
        // fragment's view as the ViewFlipper.
        closeWithDefault ();

        String title;
        if (success)
        {
            // The success screen offers a button that goes to the home activity and uses the page
            // name derived from the same tracking pairs.
            title = getText ("texts.success.title");

            SuccessMessageHelper.showSuccessInFlipperWithBundle ((ActivityBase) getActivity (),
                                                                 (ViewFlipper) getView ().getParent (),
                                                                 title,
                                                                 message,
                                                                 getText ("texts.offersandextras.subscribe.success.button"),
                                                                 AbstractOperationEndFragment.ButtonAction.GO_TO_HOME_ACTIVITY,
                                                                 omnitureTracker.getPageName(omniPairs),
                                                                 null);
            // Runs after the success screen is built, so the message computed above still reflects
            // the state before the change; the change then turns it over (ADD subscribes, DELETE
            // unsubscribes).
            product.setSubscribed (!product.isSubscribed ());
            updateShortProducts (product);
        }
        else
        {
            // The error screen's button returns to the previous fragment, and no button text is
            // passed for it.
            title = getText ("texts.error.title");

            UiMessageHelper.showErrorInFlipperWithBundle ((ActivityBase) getActivity (),
                                                          (ViewFlipper) getView ().getParent (),
                                                          title,
                                                          message,
                                                          null,
                                                          null,
                                                          AbstractOperationEndFragment.ButtonAction.PREVIOUS_FRAGMENT,
                                                          omnitureTracker.getPageName(omniPairs),
                                                          null);
        }
    }

    // Marks the first cached short product of this type as subscribed or not, as the product now is
    private void updateShortProducts (Product product)
    {
        // Tariffs and products without a type leave the cache untouched. Any other type is looked
        // up by type, product ID and parent class ID, and nothing happens when no response is
        // cached.
        ProductType type = product.getTypeEnum ();

        if ((type != null) && (type != ProductType.TARIFF))
        {
            ShortProductsResponse cachedResponse = Session.getInstance ().getCachedResponse (type, product.getProductID (), product.getParentClassId ());
            if (cachedResponse != null)
            {
                List <Product> products = cachedResponse.getShortProducts ();
                // Only the first entry is changed; an empty list changes nothing.
                if ((products != null) && !products.isEmpty () && (products.get (0) != null))
                {
                    // Subscribable is set as the inverse of subscribed: after a successful ADD the
                    // entry becomes subscribed true, subscribable false, and after a DELETE the
                    // other way round.
                    products.get (0).setSubscribable (!product.isSubscribed ());
                    products.get (0).setSubscribed (product.isSubscribed ());
                }
            }
        }
    }

    @Override
    public String getTitle ()
    {
        return getText ("texts.screen.appdata.incompatible.title");
    }

    /**
     * Looks up the inner containers, restores product and campaign from the arguments, tracks that
     * the conflict screen was shown and fills both blocks. Here types outside the switch leave an
     * empty list, not null, which is stored in trackingData and tracked.
     */
    @Override
    protected void populateBlocks (LayoutInflater inflater, ViewGroup firstBlockContainer, ViewGroup secondBlockContainer)
    {
        if (firstBlockContainer != null)
        {
            topBlockContainer = firstBlockContainer.findViewById (R.id.fragment_overlay_conflict_solver_first_block_container);
        }
        if (secondBlockContainer != null)
        {
            this.secondBlockContainer = secondBlockContainer.findViewById (R.id.fragment_overlay_conflict_solver_second_block_container);
        }

        // Expects arguments built by newInstance; a missing product holder would fail on getValue.
        SerializableHolder productHolder = (SerializableHolder) getArguments ().getSerializable (ARG_PRODUCT);
        product = (Product) productHolder.getValue ();

        campaign = getArguments ().getParcelable (ARG_CAMPAIGN);

        if (product != null)
        {
            List omniPairs = new ArrayList <> (2);
            switch (product.getTypeEnum ())
            {
                case ADDON:
                    omniPairs.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "offers and extras - add-on subscribe conflict"));
                    omniPairs.add(new Pair<>(OmnitureEntry.OmnitureKey.REPLACER, "<add-on>§" + product.getProductName()));
                    break;
                case PROMOTION:
                    omniPairs.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "offers and extras - promotion subscribe conflict"));
                    omniPairs.add(new Pair<>(OmnitureEntry.OmnitureKey.REPLACER, "<promotion name>§" + product.getProductName()));
                    break;
                case SUPPLEMENTARY_SERVICE:
                    omniPairs.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "offers and extras - supplementary service subscribe conflict"));
                    omniPairs.add(new Pair<>(OmnitureEntry.OmnitureKey.REPLACER, "<supplementary service>§" + product.getProductName()));
                    break;
                case SPECIAL_OFFER:
                    omniPairs.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "offers and extras - special offer subscribe conflict"));
                    omniPairs.add(new Pair<>(OmnitureEntry.OmnitureKey.REPLACER, "<special offer name>§" + product.getProductName()));
                    break;
                case IOT_OFFERS:
                    omniPairs.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "offers and extras - iot offer subscribe conflict"));
                    omniPairs.add(new Pair<>(OmnitureEntry.OmnitureKey.REPLACER, "<iot offer name>§" + product.getProductName()));
                    break;
                default:
                    break;
            }
            // Saved on the inherited trackingData field as well as sent right away.
            this.trackingData = omniPairs;
            omnitureTracker.trackByList(getActivity(), Session.getInstance(), omniPairs);
        }

        SerializableHolder problemsHolder = (SerializableHolder) getArguments ().getSerializable (ARG_PROBLEMS);
        List <String> problems = (List <String>) problemsHolder.getValue ();
        // With an empty problems list and a known product, the product name becomes the only entry
        // so the first block is not blank. For example, [] with product "X" shows one row "X".
        // This changes the list held in the arguments.
        if ((problems != null) && (problems.size () == 0) && (product != null))
        {
            problems.add (product.getProductName ());
        }
        addProblemViews (inflater, topBlockContainer, problems);

        SerializableHolder solutionsHolder = (SerializableHolder) getArguments ().getSerializable (ARG_SOLUTIONS);
        // Solutions are shown as given, with no fallback for an empty list.
        addProblemViews (inflater, this.secondBlockContainer, (List <String>) solutionsHolder.getValue ());
    }

    @Override
    protected String getCancelButtonText ()
    {
        // Text for the button that declines the change.
        return getText ("texts.screen.appdata.incompatible.addons.refuse");
    }

    @Override
    protected String getExecuteButtonText ()
    {
        // Text for the button whose press leads to onExecute.
        return getText ("texts.screen.appdata.incompatible.addons.swap");
    }

    @Override
    protected String getExtraDescription ()
    {
        return getText ("texts.screen.appdata.incompatible.addons");
    }

    @Override
    protected String getFirstBlockTitle ()
    {
        // Title of the first block, which lists the problems.
        return getText ("texts.screen.appdata.incompatible.addons.to.add");
    }

    @Override
    protected String getSecondBlockTitle ()
    {
        // Title of the second block, which lists the solutions.
        return getText ("texts.screen.appdata.incompatible.addons.to.remove");
    }

    /**
     * Final, so subclasses cannot replace the confirm action that starts the subscription request.
     */
    @Override
    protected final void onExecute ()
    {
        subscribeProduct ();
    }

    @Override
    public void onAttach (Context context)
    {
        // Only delegates to the base class.
        super.onAttach (context);
    }

}
