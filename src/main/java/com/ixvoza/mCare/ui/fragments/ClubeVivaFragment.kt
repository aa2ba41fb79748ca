/*
 * Builds a loyalty landing screen inside the BaseMenuFragment layout. populateContent records a
 * page view, inflates the layout, then fills a header image, a points card, a menu list and a
 * "know more" card from Session config values, the session's loyalty points and a menu looked up
 * by title. Image URLs and click targets come from config keys, and an empty value leaves that
 * image's visibility untouched and makes its click do nothing. Menu entries go into a vertical
 * RecyclerView whose clicks are tracked and then followed through Link. Once the screen is filled,
 * a prepaid user who is not loyalty-identified also gets a confirmation dialog leading to personal
 * data.
 */
package com.ixvoza.mCare.ui.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey
import com.ixvoza.mCare.extensions.addDialogFragment
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.links.LinkDestination
import com.ixvoza.mCare.model.MenuEntry
import com.ixvoza.mCare.ui.base.MCareImageView
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.custom.confirmationdialog.ButtonListener
import com.ixvoza.mCare.ui.custom.confirmationdialog.ConfirmationDialogBuilder
import com.ixvoza.mCare.ui.custom.confirmationdialog.ConfirmationDialogFragment
import com.ixvoza.mCare.ui.custom.SpacingItemDecoration
import com.ixvoza.mCare.ui.custom.rate.RateMenuAdapter
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.utils.DateUtils2
import java.util.Calendar

class ClubeVivaFragment : BaseMenuFragment() {

    override fun hasBackButton(): Boolean = false

    override fun shouldShowCloseButton(): Boolean = true

    override fun populateSubheader(inflater: LayoutInflater, container: ViewGroup?) {
        // No subheader on this screen
    }

    override fun populateContent(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?) {
        //Tracking
        val loyaltyClubeVivaContext = analyticsTracker.createScreenContextFromEvent(
            ScreenEvent.PAGE_VIEW_CLUBE_VIVA
        )
        analyticsTracker.trackScreen(loyaltyClubeVivaContext, this)

        val view = inflater.inflate(R.layout.fragment_clube_viva, container)

        //Setup HeaderImageView
        val clubevivaHeaderImage = view.findViewById<MCareImageView>(R.id.clubeviva_header_image)

        // The config value is read once per populateContent call and captured by the click
        // listener, so the click uses the value present when the screen was built; a missing key
        // becomes an empty string.
        val headerImageAction = Session.getInstance().getConfigValue("LOYALTY_LANDINGPAGE_HEADER_IMAGE_ACTION") ?: ""
        clubevivaHeaderImage.setOnClickListener {
            // With an empty action the tap is swallowed: no tracking and no navigation happen.
            if (headerImageAction.isNotEmpty()) {
                val context = analyticsTracker.createClickContextWithData(
                    ScreenEvent.CLICK_EVENT_CLUBE_VIVA_HEADER_IMAGE,
                    mapOf(Pair(TrackingKey.CONTEXT_URL, headerImageAction)))
                analyticsTracker.trackClick(context, this)
                // The configured string is parsed into a Link and navigation starts from this
                // fragment, after the click has been tracked with the URL as context.
                val link = Link.fromUrl(headerImageAction)
                link.navigateFragment(this)
            }
        }

        val headerImage = Session.getInstance().getConfigValue("LOYALTY_LANDINGPAGE_HEADER_IMAGE") ?: ""
        // loadImage ignores an empty URL, so without this config key the header view keeps
        // whatever visibility the layout gives it.
        loadImage(clubevivaHeaderImage, headerImage)

        //Setup Card
        val loyaltyPoints = Session.getInstance().getLoyaltyPoints()

        //Setup CardContainer
        val cardContainer = view.findViewById<LinearLayout>(R.id.clubeviva_points_container)

        //Set card available points
        val cardPoints = view.findViewById<MCareTextView>(R.id.clubeviva_points_container_card_points)
        // The count is prefixed to the localized label, e.g. 120 available points gives "120 "
        // followed by the card points text.
        cardPoints.text = "${loyaltyPoints.availablePoints} ${getText("texts.mva10.clube.viva.card.points")}"

        //Set card expired points
        if(loyaltyPoints.pointsToExpire > 0){
            val cardPointsToExpire = view.findViewById<MCareTextView>(R.id.clubeviva_points_container_card_message)
            cardPointsToExpire.text = "${loyaltyPoints.pointsToExpire} ${getText("texts.mva10.clube.viva.card.expiring.points")} ${formatExpiryDate(loyaltyPoints.expirationDate)}"
            cardPointsToExpire.visibility = View.VISIBLE
        }
        // The points container is made visible whether or not an expiry message was added.
        cardContainer.visibility = View.VISIBLE

        //Setup Menu Items
        val clubeVivaMenu = Session.getInstance().findMenuByTitle(LinkDestination.CLUBEVIVA_HOME.label)
        val itemList = clubeVivaMenu.menuEntrys
        if (!itemList.isNullOrEmpty()) {
            val container = view.findViewById<LinearLayout>(R.id.clubeviva_menus_container)
            val menuItemRecycler = view.findViewById<RecyclerView>(R.id.clubeviva_menus_container_recyclerview)
            val adapter = RateMenuAdapter(
                itemList,
                requireContext()){ menuItem ->
                trackMenuItemClick(menuItem)
                // Each menu click is tracked first, then the entry's page model becomes a Link
                // navigated with a fresh empty Bundle.
                Link.fromPageModel(menuItem).navigateFragmentWithBundle(this@ClubeVivaFragment, Bundle())
            }
            // A vertical orientation is passed, so configureRecyclerView adds no spacing
            // decoration here.
            configureRecyclerView(menuItemRecycler, requireContext(), RecyclerView.VERTICAL, adapter)
            container.visibility= View.VISIBLE
        }

        //Setup Know More Card
        val knowMoreCard = view.findViewById<CardView>(R.id.clubeviva_know_more_card)
        val knowMoreCardImage = view.findViewById<MCareImageView>(R.id.clubeviva_know_more_card_image)
        val knowMoreImage = Session.getInstance().getConfigValue("LOYALTY_LANDINGPAGE_KNOW_MORE_CARD_IMAGE") ?: ""
        loadImage(knowMoreCardImage, knowMoreImage)

        val knowMoreCardAction = Session.getInstance().getConfigValue("LOYALTY_LANDINGPAGE_KNOW_MORE_CARD_ACTION") ?: ""
        knowMoreCard.setOnClickListener{
            if (knowMoreCardAction.isNotEmpty()) {
                val context = analyticsTracker.createClickContextWithData(
                    ScreenEvent.CLICK_EVENT_CLUBE_VIVA_KNOW_MORE_CARD,
                    mapOf(Pair(TrackingKey.CONTEXT_URL, knowMoreCardAction)))
                analyticsTracker.trackClick(context, this)
                val link = Link.fromUrl(knowMoreCardAction)
                link.navigateFragment(this)
            }
        }

        // Show user not identified dialogue if user is prepaid and is not identified for loyalty
        if(!Session.getInstance().isLoyaltyIdentified() && Session.getInstance().isPrepaid()) {
            // The dialog is only shown for unidentified prepaid users. It is added every time
            // content is populated.
            showUnidentifiedDialog()
        }
    }

    /**
     * Only delegates to the base class; all screen setup happens in populateContent.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun configureHeaderTitle(headerTitleView: MCareTextView) {
        headerTitleView.setTextAsHtml("texts.mva10.clube.viva.header.title")
    }

    /**
     * The Calendar is converted to a Date through its time property because
     * DateUtils2.formatLongDate is given a Date.
     */
    private fun formatExpiryDate(pointsToExpireDate: Calendar): String {
        return DateUtils2.formatLongDate(pointsToExpireDate.time)
    }

    private fun loadImage(imageView: MCareImageView, imageURL: String) {
        if (imageURL.isNotEmpty()) {
            // Glide is bound to the image view itself, loads the URL scaled with fitCenter, and
            // the view is shown right away rather than after loading finishes.
            Glide.with(imageView).load(imageURL).fitCenter().into(imageView)
            imageView.visibility = View.VISIBLE
        }
    }

    private fun configureRecyclerView(recyclerView :RecyclerView, context :Context, rvOrientation : Int, adapterRecyclador: RecyclerView.Adapter<*>) {
        // The third argument false keeps item order top-to-bottom (or left-to-right) instead of
        // reversed.
        recyclerView.layoutManager = LinearLayoutManager(
            context,
            rvOrientation,
            false
        )
        recyclerView.adapter = adapterRecyclador

        // Only horizontal lists get a 16dp spacing decoration; vertical lists rely on the item
        // layout for spacing.
        if(rvOrientation.equals(RecyclerView.HORIZONTAL)){
            recyclerView.addItemDecoration(SpacingItemDecoration(resources.getDimensionPixelSize(R.dimen.dimen_16dp), resources.getDimensionPixelSize(R.dimen.dimen_16dp)))
        }
    }

    /**
     * The title, description and button arguments are text keys; setPageView attaches the
     * unidentified page-view context.
     */
    private fun showUnidentifiedDialog() {
        ConfirmationDialogBuilder()
                .setTitle("texts.mva10.clube.viva.unidentified.title")
                .setDescription("texts.mva10.clube.viva.unidentified.label")
                .setPrimaryButton("texts.mva10.clube.viva.unidentified.button")
                .setPrimaryAction(object :ButtonListener{
                    override fun onClick(dialog: ConfirmationDialogFragment) {
                        // The button click is tracked before navigating so the event is recorded
                        // even though the dialog closes right after.
                        analyticsTracker.trackClick(analyticsTracker.createClickContextFromAction(ScreenEvent.CLICK_EVENT_CLUBE_VIVA_UNIDENTIFIED_BUTTON))
                        // Navigation to the personal data destination runs through the hosting
                        // activity as an ActivityBase, and the dialog is dismissed only after
                        // navigation has been started.
                        Link.fromLinkDescriptor(LinkDestination.PERSONAL_DATA).navigate(requireActivity() as ActivityBase)
                        dialog.dismiss()
                    }
                })

                .setPageView(analyticsTracker.createScreenContextFromEvent(ScreenEvent.PAGE_VIEW_CLUBE_VIVA_UNIDENTIFIED))
                .build()
                .addDialogFragment(activity, "")
    }

    /**
     * Sends the menu-item click with the entry's destination URL and localized title, replacing
     * either one with an empty string when it is null so both keys are always present in the map.
     */
    private fun trackMenuItemClick(menuItem: MenuEntry) {
        analyticsTracker.trackClick(
            analyticsTracker.createClickContextWithData(
                action = ScreenEvent.CLICK_EVENT_CLUBE_VIVA_MENU_ITEM,
                context = mapOf(
                    Pair(TrackingKey.CONTEXT_URL,
                        menuItem.destinationUrl ?: ""),
                    Pair(TrackingKey.CONTEXT_TITLE,
                        menuItem.localizedString ?: "")
                )
            ),
            this
        )
    }
}
