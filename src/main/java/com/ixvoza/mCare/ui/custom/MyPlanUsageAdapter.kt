/*
 * Shows a "my plan" usage screen as a RecyclerView of section cards, each drawn with its own
 * layout and holder, several of which fill a nested RecyclerView through the smaller adapters
 * declared further down. The outer ListAdapter maps each PortfolioItem's section type to a view
 * type; onCreateViewHolder picks a holder class from that value and onBindViewHolder hands the
 * item to that holder's bind. Holders read status codes, counters, packs, services or menu items
 * from the item, and fall back to a one-row error list when a section's status is not a success.
 * Some holders read Session instead of the item. User taps are passed up through
 * UsageActionListener, which may be null, in which case they are dropped.
 */
package com.ixvoza.mCare.ui.custom

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.ixvoza.mCare.Defaults
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.model.ChannelPack
import com.ixvoza.mCare.model.GenericText
import com.ixvoza.mCare.model.ServiceDetails
import com.ixvoza.mCare.model.UsageCounter2
import com.ixvoza.mCare.model.WidgetMenuItem
import com.ixvoza.mCare.model.types.AuthMethod
import com.ixvoza.mCare.model.types.BundleType
import com.ixvoza.mCare.model.types.ServiceFeatureType
import com.ixvoza.mCare.model.types.UsageSection
import com.ixvoza.mCare.ui.base.MCareImageView
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.helpers.ImageLoader
import com.ixvoza.mCare.ui.models.PortfolioViewModel
import com.ixvoza.mCare.utils.SpanBuilder
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger

import kotlin.math.roundToInt

/**
 * Outer adapter for the section cards. mContext is used only to build the layout managers of the
 * nested lists, and listener is passed down to the inner adapters so taps deep in the tree reach
 * the same callback. DiffUtil comparisons come from ITEM_CALLBACK in the companion object.
 */
class MyPlanUsageAdapter(
    private val mContext: Context,
    val listener: UsageActionListener?,
) : ListAdapter<PortfolioViewModel.PortfolioItem, MyPlanUsageAdapter.UsageViewHolder>(ITEM_CALLBACK) {

  /**
   * Callbacks for taps on the cards. Each one receives the tapped view, and the counter, pack or
   * menu item when there is one.
   */
  interface UsageActionListener {

    fun onSubItemClick(view: View, item: WidgetMenuItem)
    fun onCurrentLimitToggle(view: View)
    fun onSecureNetClick(view: View)
    fun onCurrentLimitChangeClick(view: View)
    fun onCounterCardClick(view: View, item: UsageCounter2?)
    fun onFixedChannelPackClick(view: View, item: ChannelPack?)
  }

  /**
   * Logs the bound section type, then lets the holder picked by getItemViewType fill its views. In
   * the test environment it also sets the row's content description to the section type name, and
   * only when both the item and its type are present.
   */
  override fun onBindViewHolder(holder: UsageViewHolder, position: Int) {
    getItem(position).let { it ->
      AppLogger.logDebug(
          AppLogger.LogCategory.UI,
          "ViewHolder BIND for [${it?.item?.type?.name ?: "null"}]"
      )
      holder.bind(it)

      if (it != null && it.item != null) {
        if (Defaults.IS_TEST_ENVIROMENT && it.item?.type != null) {
          holder.itemView.contentDescription = it.item?.type.toString()
        }
      }
    }
  }

  /**
   * Turns a UsageSection ordinal from getItemViewType back into a holder. Most list-style sections
   * share the general list layout and differ only in the holder class that binds them. A view type
   * not matched below gets a LoadingViewHolder over the empty layout, so an unknown section takes
   * its place in the list and stays blank.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UsageViewHolder =
      when (viewType) {
        UsageSection.USAGEINPLAN_XL.ordinal -> {
          PlanUsageViewHolder(
              LayoutInflater.from(parent.context)
                  .inflate(R.layout.mva10_my_plan_usage_item_general_list, parent, false)
          )
        }
        UsageSection.USAGEEXTRATARIFF_XL.ordinal -> {
          ExtraTariffViewHolder(
              LayoutInflater.from(parent.context)
                  .inflate(R.layout.mva10_my_plan_usage_item_general_list, parent, false)
          )
        }
        UsageSection.USAGEADDON_XL.ordinal -> {
          AddonViewHolder(
              LayoutInflater.from(parent.context)
                  .inflate(R.layout.mva10_my_plan_usage_item_general_list, parent, false)
          )
        }
        UsageSection.USAGEACCOUNTNUMBERS_XL.ordinal -> {
          AccountNumbersViewHolder(
              LayoutInflater.from(parent.context)
                  .inflate(R.layout.mva10_my_plan_usage_item_general_list, parent, false)
          )
        }
        UsageSection.USAGEEXTRASPENDINGLIMITS_XL.ordinal -> {
          // Only this section and the fixed plan use their own layouts, because their holders look
          // up views that the general list layout does not have.
          ExtraSpendingLimitsViewHolder(
              LayoutInflater.from(parent.context)
                  .inflate(
                      R.layout.mva10_my_plan_usage_item_extra_spending_limits,
                      parent,
                      false
                  )
          )
        }
        UsageSection.MENU.ordinal -> {
          MenuViewHolder(
              LayoutInflater.from(parent.context)
                  .inflate(R.layout.mva10_my_plan_usage_item_general_list, parent, false)
          )
        }
        // fixed card views:
        UsageSection.USAGEFIXEDPLAN_XL.ordinal -> {
          FixedPlanViewHolder(
              LayoutInflater.from(parent.context)
                  .inflate(R.layout.mva10_my_plan_usage_item_fixed_plan, parent, false)
          )
        }
        UsageSection.USAGEFIXEDCHANNELPACKS_XL.ordinal -> {
          FixedChannelPacksViewHolder(
              LayoutInflater.from(parent.context)
                  .inflate(R.layout.mva10_my_plan_usage_item_general_list, parent, false)
          )
        }
        // Placeholder row for data still loading. Its holder ignores the item, so the row shows
        // only the loading layout.
        UsageSection._LOADING.ordinal -> {
          LoadingViewHolder(
              LayoutInflater.from(parent.context)
                  .inflate(R.layout.mva10_my_plan_usage_item_loading, parent, false)
          )
        }

        else -> {
          // Fallback for any other ordinal, including the _UNKNOWN value that getItemViewType
          // returns on failure. The empty layout is drawn and nothing is bound.
          LoadingViewHolder(
              LayoutInflater.from(parent.context)
                  .inflate(R.layout.mva10_my_plan_usage_item_empty, parent, false)
          )
        }
      }

  /**
   * The view type is the ordinal of the item's section type, so the when in onCreateViewHolder
   * must list the same UsageSection values.
   */
  override fun getItemViewType(position: Int): Int {
    return try {
      // A missing item or type makes the !! throw a NullPointerException. The catch below turns
      // that into _UNKNOWN, so onCreateViewHolder takes its else branch.
      getItem(position).item?.type!!.ordinal
    }catch (e: NullPointerException){
      AppLogger.logWarningWithThrowable(
          AppLogger.LogCategory.UI,
          "Exception at item view type",
          e
      )
      UsageSection._UNKNOWN.ordinal
    }catch (e: ArrayIndexOutOfBoundsException){
      AppLogger.logWarningWithThrowable(
          AppLogger.LogCategory.UI,
          "Exception at item view type",
          e
      )
      UsageSection._UNKNOWN.ordinal
    }
  }

  /**
   * Common base class, so the outer adapter can call bind on every section holder without knowing
   * which kind it is. bind accepts null items, and every subclass must cope with that.
   */
  abstract inner class UsageViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    abstract fun bind(item: PortfolioViewModel.PortfolioItem?)
  }

  inner class LoadingViewHolder(view: View) : UsageViewHolder(view) {
    override fun bind(item: PortfolioViewModel.PortfolioItem?) {
      // do nothing
    }
  }

  /**
   * Base class for sections drawn as a title plus a nested vertical list. Each subclass chooses
   * which inner adapter to attach on every bind.
   */
  abstract inner class ListViewHolder(itemView: View) : UsageViewHolder(itemView) {

    protected val titleView: MCareTextView =
        itemView.findViewById(R.id.my_plan_usage_item_general_list_title)
    protected val recyclerView: RecyclerView =
        itemView.findViewById<RecyclerView>(R.id.my_plan_usage_item_general_list_rv).apply {
          // The layout manager is set once when the holder is created. Each bind only swaps the
          // adapter, so a recycled holder keeps its layout manager.
          layoutManager = LinearLayoutManager(mContext)
        }
  }

  /**
   * In-plan usage: every counter goes on one shared card with the renewal text, or on an error row
   * when the usage status is not a success.
   */
  inner class PlanUsageViewHolder(itemView: View) : ListViewHolder(itemView) {
    override fun bind(item: PortfolioViewModel.PortfolioItem?) {
      val title = item?.item?.title
      // An empty or null title hides the title view, so the card begins straight with its list.
      titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
      titleView.setSanitizedText(title)

      // If inPlanUsage, its status or isSuccess is null, the comparison with true is false and the
      // error branch runs.
      if (item?.inPlanUsage?.statusCodeEnum?.isSuccess == true) {
        // The section's progressBarColor fills CounterCardAdapter's packageName parameter, and
        // that adapter passes it on to CounterItemAdapter as the colour for the value text and the
        // progress bar.
        recyclerView.adapter =
            CounterCardAdapter(
                item.inPlanUsage?.counters,
                item.item.progressBarColor,
                item.inPlanUsage?.countersRenewalText,
                listener,
            )
      } else {
        // Uses the status message that inPlanUsage produces for the current session. If
        // inPlanUsage is null, the generic empty-list text is shown instead.
        val message =
            item?.inPlanUsage?.getUiStatusMessage(Session.getInstance()) ?: StringUtils.getText(
                "texts.mva10.myplan.usage.config.empty.list")
        recyclerView.adapter = ErrorMessageAdapter(message)
      }
    }
  }

  /**
   * Extra tariff usage: unlike in-plan usage, each counter gets its own card with its own renewal
   * and extra tariff lines.
   */
  inner class ExtraTariffViewHolder(itemView: View) : ListViewHolder(itemView) {
    override fun bind(item: PortfolioViewModel.PortfolioItem?) {
      val title = item?.item?.title
      titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
      titleView.setSanitizedText(title)

      if (item?.extraTariff?.statusCodeEnum?.isSuccess == true) {
        // One CounterGroupAdapter row per counter. The progressBarColor travels down to each
        // counter's bar and value text.
        recyclerView.adapter =
            CounterGroupAdapter(
                item.extraTariff?.counters,
                item.item.progressBarColor,
                listener,
            )
      } else {
        val message =
            item?.extraTariff?.getUiStatusMessage(Session.getInstance()) ?: StringUtils.getText(
                "texts.mva10.myplan.usage.config.empty.list")
        recyclerView.adapter = ErrorMessageAdapter(message)
      }
    }
  }

  /**
   * Add-on usage, built the same way as the extra tariff section but from addonUsage.
   */
  inner class AddonViewHolder(itemView: View) : ListViewHolder(itemView) {
    override fun bind(item: PortfolioViewModel.PortfolioItem?) {
      val title = item?.item?.title
      titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
      titleView.setSanitizedText(title)

      if (item?.addonUsage?.statusCodeEnum?.isSuccess == true) {
        recyclerView.adapter =
            CounterGroupAdapter(
                item.addonUsage?.counters,
                item.item.progressBarColor,
                listener,
            )
      } else {
        val message =
            item?.addonUsage?.getUiStatusMessage(Session.getInstance()) ?: StringUtils.getText(
                "texts.mva10.myplan.usage.config.empty.list")
        recyclerView.adapter = ErrorMessageAdapter(message)
      }
    }
  }

  /**
   * Account numbers section. It has no status check, so it lists whatever services the item
   * carries.
   */
  inner class AccountNumbersViewHolder(itemView: View) : ListViewHolder(itemView) {
    override fun bind(item: PortfolioViewModel.PortfolioItem?) {
      val title = item?.item?.title
      titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
      titleView.setSanitizedText(title)

      // When the item or its services list is null, the adapter reports zero rows and only the
      // title is drawn.
      recyclerView.adapter = AccountNumberAdapter(item?.services)
    }
  }

  /**
   * Menu section: each of the item's menu entries becomes a sub-item row. Taps are passed to
   * listener.onSubItemClick.
   */
  inner class MenuViewHolder(itemView: View) : ListViewHolder(itemView) {
    override fun bind(item: PortfolioViewModel.PortfolioItem?) {
      val title = item?.item?.title
      titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
      titleView.setSanitizedText(title)

      recyclerView.adapter = SubItemAdapter(item?.item?.items, listener)
    }
  }

  /**
   * Extra spending limits card, with the current limit value, a change link, a secure net entry
   * and an expandable current-limit panel whose arrow rotates as the panel opens or closes.
   */
  inner class ExtraSpendingLimitsViewHolder(itemView: View) : UsageViewHolder(itemView) {

    private val titleView: MCareTextView =
        itemView.findViewById(R.id.usage_extra_spending_limits_title)
    private val subItemErrorView =
        itemView.findViewById<ViewGroup>(R.id.usage_subitem_error)
    private val entriesCard =
        itemView.findViewById<ViewGroup>(R.id.usage_extra_spending_limits_entries_card)
    private val errorMessageView =
        itemView.findViewById<MCareTextView>(R.id.my_plan_usage_subitem_error_message)
    private val currentLimitValueView =
        itemView.findViewById<MCareTextView>(R.id.usage_extra_spending_limits_current_limit_value)
    private val changeView =
        itemView.findViewById<MCareTextView>(R.id.usage_extra_spending_limits_change)
    private val currentLimitExpandable =
        itemView.findViewById<ExpandableLinearLayout>(
            R.id.usage_extra_spending_limits_current_limit_expandable
        )
    private val currentLimitEntry =
        itemView.findViewById<ViewGroup>(R.id.usage_extra_spending_limits_current_limit_entry)
    private val securenetEntry =
        itemView.findViewById<ViewGroup>(R.id.usage_extra_spending_limits_securenet_entry)
    private val currentLimitArrow =
        itemView.findViewById<MCareImageView>(
            R.id.usage_extra_spending_limits_current_limit_entry_arrow
        )
    override fun bind(item: PortfolioViewModel.PortfolioItem?) {

      val title = item?.item?.title
      titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
      titleView.setSanitizedText(title)

      // On success the entries card replaces the error view. The else branch further down does the
      // opposite, so a recycled holder never shows both.
      if (item?.pendingLimits?.statusCodeEnum?.isSuccess == true) {
        subItemErrorView.visibility = View.GONE
        entriesCard.visibility = View.VISIBLE
        currentLimitValueView.setModelText(item.pendingLimits?.value)
        // Rebuilt on each bind so the change label is underlined, which marks it as a link.
        changeView.text =
            SpanBuilder()
                .append(
                    StringUtils.getText("texts.mva10.myplan.usage.extraspendinglimits.currentlimit.change"),
                    UnderlineSpan(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )

        // loaded lives on the model, so the expanded state survives recycling and rebinding.
        // Restoring it here jumps straight to the open state with no animation. The arrow is set
        // to -180 degrees, the same end value the open animation reaches.
        if (item?.loaded == true) {
          currentLimitArrow.setRotation(-180f)
          currentLimitExpandable.expand()
        } else {
          currentLimitArrow.setRotation(0f)
          // toggle flips the panel's state, so it runs only when the panel is open. Calling it on
          // a closed panel would open a card whose model says it is closed.
          if (currentLimitExpandable.isExpanded) {
            currentLimitExpandable.toggle()
          }
        }
        // A new animator pair is created on every bind and captured by the click listener below,
        // so each listener drives only the arrow of the holder it was set on. Duration and
        // interpolator come from app resources.
        val closeAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
          duration =
            itemView.context.resources.getInteger(R.integer.tm_default_interactive_transition_time_exponential_ms).toLong()
          interpolator =
            AnimationUtils.loadInterpolator(
                itemView.context,
                R.interpolator.decelerate_factor_3)
          addUpdateListener {
            // The animated value runs from 1 down to 0, so the rotation goes from 180 degrees at
            // the start to 0 at the end. Halfway through, a value of 0.5 gives 90 degrees.
            currentLimitArrow.setRotation(180f * ((it.animatedValue as Float)))
          }
        }

        // Opening animator. Its value runs from 0 to 1, which rotates the arrow from 0 to -180
        // degrees. A value of 0.25 gives -45 degrees.
        val openAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
          duration =
            itemView.context.resources.getInteger(R.integer.tm_default_interactive_transition_time_exponential_ms).toLong()
          interpolator =
            AnimationUtils.loadInterpolator(
                itemView.context,
                R.interpolator.decelerate_factor_3)
          addUpdateListener {
            currentLimitArrow.setRotation(-180f * ((it.animatedValue as Float)))
          }
        }
        // The click listeners are set again on every bind, so each one captures the current item
        // and replaces any listener left from an earlier binding.
        securenetEntry.setOnClickListener {
          listener?.onSecureNetClick(it)
        }
        changeView.setOnClickListener {
          listener?.onCurrentLimitChangeClick(it)
        }
        // The panel is toggled first and isExpanded is read afterwards, so the branch acts on the
        // new state. Opening notifies the listener, records loaded = true on the model and starts
        // the open rotation. Closing clears loaded and starts the close rotation, without
        // notifying the listener.
        currentLimitEntry.setOnClickListener {
          currentLimitExpandable.toggle()
          if (currentLimitExpandable.isExpanded) {
            listener?.onCurrentLimitToggle(it)
            item?.loaded = true
            openAnimator.start()
          } else {
            item?.loaded = false
            closeAnimator.start()
          }
        }
      } else {
        // On a failed or missing status the entries card is hidden and the status message, or the
        // generic empty-list text, goes into the card's own error view instead of a nested list.
        entriesCard.visibility = View.GONE
        subItemErrorView.visibility = View.VISIBLE
        val message =
            item?.pendingLimits?.getUiStatusMessage(Session.getInstance()) ?:
            StringUtils.getText("texts.mva10.myplan.usage.config.empty.list")
        errorMessageView.text = message
      }
    }
  }

  /**
   * Fixed plan card. Apart from the title, every value comes from the session's selected service
   * rather than from the bound item.
   */
  inner class FixedPlanViewHolder(itemView: View) : UsageViewHolder(itemView) {
    private val titleView: MCareTextView =
        itemView.findViewById(R.id.usage_fixed_plan_title)

    private val valueView: MCareTextView =
        itemView.findViewById(R.id.usage_fixed_plan_tv_value)
    private val valueContainer: ViewGroup =
        itemView.findViewById(R.id.usage_fixed_plan_tv_container)

    private val netValueView: MCareTextView =
        itemView.findViewById(R.id.usage_fixed_plan_net_value)
    private val netContainer: ViewGroup =
        itemView.findViewById(R.id.usage_fixed_plan_net_container)

    private val voiceValueView: MCareTextView =
        itemView.findViewById(R.id.usage_fixed_plan_voice_value)
    private val voiceContainer: ViewGroup =
        itemView.findViewById(R.id.usage_fixed_plan_voice_container)

    private val installationContainer: ViewGroup =
        itemView.findViewById(R.id.usage_fixed_plan_installation_container)
    private val installationDateView: MCareTextView =
        itemView.findViewById(R.id.usage_fixed_plan_installation_date)

    override fun bind(item: PortfolioViewModel.PortfolioItem?) {
      val title = item?.item?.title
      titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
      titleView.setSanitizedText(title)

      // The selected service is used only if it is a ServiceDetails. Any other value becomes null,
      // which hides the TV, net and voice rows and shows the installation block.
      val details = Session.getInstance().getSelectedService() as? ServiceDetails
      val tvDetails = details?.getSubscribedBundleForType(BundleType.TV)
      val netDetails = details?.getSubscribedBundleForType(BundleType.NET)
      val voiceDetails = details?.getSubscribedBundleForType(BundleType.VOICE)

      // Each bundle row is visible only when the service has a subscribed bundle of that type. Its
      // text is the bundle's description.
      valueContainer.visibility = if (tvDetails != null) View.VISIBLE else View.GONE
      valueView.text = tvDetails?.description

      netContainer.visibility = if (netDetails != null) View.VISIBLE else View.GONE
      netValueView.text = netDetails?.description

      voiceContainer.visibility = if (voiceDetails != null) View.VISIBLE else View.GONE
      voiceValueView.text = voiceDetails?.description

      // The installation block shows for any service that is not active, including when no
      // ServiceDetails is available.
      installationContainer.visibility = if (details?.isActive == true) View.GONE else View.VISIBLE

      val installationDate = details?.installationDate
      // An empty or missing installation date hides the date line, while the block around it can
      // still be shown.
      installationDateView.visibility =
          installationDate.isNullOrEmpty().let { if (it) View.GONE else View.VISIBLE }
      // The date is put in place of the {{value}} token in the localized text. When the date is
      // null, the line has already been hidden above.
      installationDateView.setTextWithReplacements(
          "texts.mva10.myplan.usage.fixedplan.installation.date",
          mapOf("{{value}}" to installationDate),
      )
    }
  }

  /**
   * Fixed TV channel packs: one row per pack, or an error row when the status is not a success.
   */
  inner class FixedChannelPacksViewHolder(itemView: View) : ListViewHolder(itemView) {
    override fun bind(item: PortfolioViewModel.PortfolioItem?) {
      val title = item?.item?.title
      titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
      titleView.setSanitizedText(title)

      if (item?.fixedChannelPacks?.statusCodeEnum?.isSuccess == true) {
        recyclerView.adapter =
            FixedChannelPackAdapter(
                item.fixedChannelPacks?.packs,
                listener,
            )
      } else {
        val message =
            item?.fixedChannelPacks?.getUiStatusMessage(Session.getInstance())
                ?: StringUtils.getText("texts.mva10.myplan.usage.config.empty.list")
        recyclerView.adapter = ErrorMessageAdapter(message)
      }
    }
  }

  /**
   * Error view
   */

  class ErrorMessageAdapter(val message: String?) :
      RecyclerView.Adapter<ErrorMessageAdapter.ErrorMessageViewHolder>() {

    /**
     * Inner class, so bind reads the adapter's message directly. A null message leaves the text
     * view empty.
     */
    inner class ErrorMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
      private val messageView: MCareTextView =
          itemView.findViewById(R.id.my_plan_usage_subitem_error_message)

      fun bind() {
        messageView.text = message
      }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ErrorMessageViewHolder =
        ErrorMessageViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.mva10_my_plan_usage_subitem_error, parent, false),
        )

    override fun onBindViewHolder(holder: ErrorMessageViewHolder, position: Int) = holder.bind()

    /**
     * Always exactly one row, which holds the message. This is how a failed section still shows a
     * single line in its nested list.
     */
    override fun getItemCount(): Int = 1
  }

  /**
   * Account numbers card.
   */
  class AccountNumberAdapter(private val accountNumbers: List<ServiceDetails>?) :
      RecyclerView.Adapter<AccountNumberAdapter.AccountNumberViewHolder>() {

    /**
     * One row per service, showing its service identifier.
     */
    inner class AccountNumberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
      private val accontNumberView: MCareTextView =
          itemView.findViewById(R.id.my_plan_usage_subitem_account_number_text)
      private val arrowView: MCareImageView =
          itemView.findViewById(R.id.my_plan_usage_subitem_account_number_arrow)

      fun bind(item: ServiceDetails?) {
        accontNumberView.text = item?.serviceIdentifier
        // The arrow is always hidden, so rows look like plain values. This holder sets no click
        // listener.
        arrowView.visibility = View.GONE
      }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): AccountNumberViewHolder {
      return AccountNumberViewHolder(
          LayoutInflater.from(parent.context)
              .inflate(R.layout.mva10_my_plan_usage_subitem_account_number, parent, false),
      )
    }

    override fun onBindViewHolder(holder: AccountNumberViewHolder, position: Int) {
      // The item count is zero when the list is null, so get is only called with a valid index.
      holder.bind(accountNumbers?.get(position))
    }

    override fun getItemCount(): Int = accountNumbers?.size ?: 0
  }

  /**
   * General sub item card (items / subitems)
   */
  class SubItemAdapter(
      private val items: List<WidgetMenuItem>?,
      val listener: UsageActionListener?,
  ) : RecyclerView.Adapter<SubItemAdapter.SubItemViewHolder>() {

    /**
     * Base class for menu rows, so onCreateViewHolder can return either row kind from the same
     * adapter.
     */
    abstract inner class SubItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
      abstract fun bind(item: WidgetMenuItem?)
    }

    /**
     * Row with a name, an optional description, an arrow and an optional icon.
     */
    inner class GeneralCardViewHolder(private val subItemView: View) :
        SubItemViewHolder(subItemView) {
      private val nameView: MCareTextView =
          subItemView.findViewById(R.id.usage_general_card_name)
      private val descriptionView: MCareTextView =
          subItemView.findViewById(R.id.usage_general_card_description)
      private val arrowView: MCareImageView =
          subItemView.findViewById(R.id.usage_general_card_arrow)
      private val iconView: MCareImageView =
          subItemView.findViewById(R.id.usage_general_card_icon)

      override fun bind(item: WidgetMenuItem?) {
        val title = item?.title
        nameView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        nameView.setSanitizedText(title)

        val description = item?.description
        descriptionView.visibility = if (description.isNullOrEmpty()) View.GONE else View.VISIBLE
        descriptionView.setSanitizedText(description)

        val clickAction = item?.clickAction
        // The arrow shows only when the entry has a click action.
        arrowView.visibility = if (clickAction.isNullOrEmpty()) View.GONE else View.VISIBLE

        // The listener is set on every row, including rows with no click action. The tap passes
        // the bound item to onSubItemClick.
        subItemView.setOnClickListener {
          listener?.onSubItemClick(it, item!!)
        }

        // The icon is hidden up front when there is no icon string. Otherwise its visibility
        // follows the success flag that ImageLoader reports to the callback.
        if (!TextUtils.isEmpty(item?.icon)) {
          ImageLoader.with(itemView.context).load(item?.icon)
              .intoWithCallback(iconView, { success, bitmap -> iconView.visibility = if (success) View.VISIBLE else View.GONE })
        } else {
          iconView.visibility = View.GONE
        }
      }
    }

    /**
     * Row that fills its two value fields from the session's accountId and customerId. The bound
     * menu item is ignored.
     */
    inner class PinpukViewHolder(itemView: View) : SubItemViewHolder(itemView) {

      private val pinView: MCareTextView = itemView.findViewById(R.id.usage_pinpuk_pin_value)
      private val pukView: MCareTextView = itemView.findViewById(R.id.usage_pinpuk_puk_value)

      override fun bind(item: WidgetMenuItem?) {
        val session = Session.getInstance()
        pinView.text = session.accountId
        pukView.text = session.customerId
      }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): SubItemViewHolder {
      // The view type is compared with the PINPUK ordinal of AuthMethod. Every other value,
      // including _UNKNOWN, gets the general card.
      return if (viewType == AuthMethod.PINPUK.ordinal) {
        PinpukViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.mva10_my_plan_usage_subitem_pinpuk, parent, false)
        )
      } else {
        GeneralCardViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.mva10_my_plan_usage_subitem_general_card, parent, false),
        )
      }
    }

    override fun onBindViewHolder(holder: SubItemViewHolder, position: Int) {
      holder.bind(items?.get(position))
    }

    override fun getItemCount(): Int = items?.size ?: 0

    /**
     * Takes the menu item's own type and falls back to _UNKNOWN for a missing list or item. The
     * ordinal of whichever value results is the view type that onCreateViewHolder tests.
     */
    override fun getItemViewType(position: Int): Int {
      return try {
        items?.get(position)?.type ?: UsageSection._UNKNOWN
      } catch (e: NullPointerException) {
        AppLogger.logWarningWithThrowable(
            AppLogger.LogCategory.UI,
            "Exception at item view type",
            e
        )
        UsageSection._UNKNOWN
      } catch (e: ArrayIndexOutOfBoundsException){
        AppLogger.logWarningWithThrowable(
            AppLogger.LogCategory.UI,
            "Exception at item view type",
            e
        )
        UsageSection._UNKNOWN
      }.ordinal
    }
  }

  /**
   * One card per counter. Each card holds an optional renewal line, an optional extra tariff line
   * and a nested list with just that counter. packageName is forwarded as the counter colour.
   */
  class CounterGroupAdapter(
      private val counters: List<UsageCounter2>?,
      val packageName: String?,
      val listener: UsageActionListener?,
  ) : RecyclerView.Adapter<CounterGroupAdapter.CounterGroupViewHolder>() {

    inner class CounterGroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
      private val packageView =
          itemView.findViewById<MCareTextView>(R.id.my_plan_usage_counter_card_package)
      private val renewalView =
          itemView.findViewById<MCareTextView>(R.id.my_plan_usage_counter_card_renewal)
      private val separatorView =
          itemView.findViewById<View>(R.id.my_plan_usage_counter_card_separator)
      private val countersRecyclerView =
          itemView.findViewById<RecyclerView>(R.id.my_plan_usage_counter_card_counters_rv)
              .apply { layoutManager = LinearLayoutManager(itemView.context) }

      /**
       * Builds the card header from the counter's own texts. Each non-null text shows its line and
       * turns the separator on.
       */
      fun bind(counter: UsageCounter2?) {
        var separator = false
        val renewal = counter?.counterRenewalText
        if (renewal != null) {
          renewalView.visibility = View.VISIBLE
          separator = true
          renewalView.setModelText(renewal)
        } else {
          renewalView.visibility = View.GONE
        }

        var extraTariff = counter?.counterExtraTariffText
        if (extraTariff != null) {
          packageView.visibility = View.VISIBLE
          separator = true
          packageView.setModelText(extraTariff)
        } else {
          packageView.visibility = View.GONE
        }

        // The separator shows when at least one of the two header lines is visible. For example, a
        // counter with only a renewal text shows the renewal line and the separator, with the
        // package line hidden.
        separatorView.visibility = if (separator) View.VISIBLE else View.GONE

        // The nested list gets a one-element list holding this counter, or null when the counter
        // is null, which gives zero rows.
        countersRecyclerView.adapter =
            CounterItemAdapter(counter?.let { listOf(it) }, packageName, listener)
      }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): CounterGroupViewHolder =
        CounterGroupViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.mva10_my_plan_usage_subitem_counter_card, parent, false),
        )

    override fun onBindViewHolder(holder: CounterGroupViewHolder, position: Int) {
      holder.bind(counters?.get(position))
    }

    override fun getItemCount(): Int = counters?.size ?: 0
  }

  /**
   * One card that lists every counter of in-plan usage under a single renewal line. The renewal
   * text comes from the section, not from the counters.
   */
  class CounterCardAdapter(
      val counters: List<UsageCounter2>?,
      val packageName: String?,
      val renewalText: GenericText?,
      val listener: UsageActionListener?,
  ) : RecyclerView.Adapter<CounterCardAdapter.CounterCardViewHolder>() {

    inner class CounterCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
      private val packageView =
          itemView.findViewById<MCareTextView>(R.id.my_plan_usage_counter_card_package)
      private val renewalView =
          itemView.findViewById<MCareTextView>(R.id.my_plan_usage_counter_card_renewal)
      private val separatorView =
          itemView.findViewById<View>(R.id.my_plan_usage_counter_card_separator)
      private val countersRecyclerView =
          itemView.findViewById<RecyclerView>(R.id.my_plan_usage_counter_card_counters_rv)
              .apply { layoutManager = LinearLayoutManager(itemView.context) }

      /**
       * The separator follows the renewal line: both show or both hide together.
       */
      fun bind() {
        if (renewalText != null) {
          renewalView.visibility = View.VISIBLE
          separatorView.visibility = View.VISIBLE
          renewalView.setModelText(renewalText)
        } else {
          renewalView.visibility = View.GONE
          separatorView.visibility = View.GONE
        }

        // The package line is always hidden on this card.
        packageView.visibility = View.GONE

        countersRecyclerView.adapter = CounterItemAdapter(counters, packageName, listener)
      }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): CounterCardViewHolder =
        CounterCardViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.mva10_my_plan_usage_subitem_counter_card, parent, false),
        )

    override fun onBindViewHolder(holder: CounterCardViewHolder, position: Int) {
      holder.bind()
    }

    /**
     * The card is a single row whatever the counter count. All counters go to the nested
     * CounterItemAdapter.
     */
    override fun getItemCount(): Int = 1
  }

  /**
   * Draws each counter as a title, a description, an icon and a progress bar. When color is set,
   * it is parsed with Color.parseColor, which throws on text it does not recognise, and then tints
   * both the value text and the bar.
   */
  class CounterItemAdapter(
      private val counters: List<UsageCounter2>?,
      val color: String?,
      val listener: UsageActionListener?,
  ) : RecyclerView.Adapter<CounterItemAdapter.CounterItemViewHolder>() {

    inner class CounterItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
      private val titleView = itemView.findViewById<MCareTextView>(
          R.id.usage_counter_card_item_title)
      private val descriptionView = itemView.findViewById<MCareTextView>(
          R.id.usage_counter_card_item_description)
      private val iconView = itemView.findViewById<ImageView>(
          R.id.usage_counter_card_item_icon)
      private val progressBar =
          itemView.findViewById<ProgressBar>(R.id.usage_counter_card_item_progressbar)
      private val lockIconView = itemView.findViewById<MCareImageView>(
          R.id.usage_counter_card_item_lock_icon)
      /**
       * Keeps the bar's own progress layer, taken once when the holder is created, so it can be
       * put back after this holder has shown the lock drawable.
       */
      private val progressLayer: Drawable? =
          (progressBar.progressDrawable.mutate() as? LayerDrawable)
              ?.findDrawableByLayerId(android.R.id.progress)

      fun bind(counter: UsageCounter2?) {
        titleView.setModelText(counter?.counterName)

        // mutate gives this bar a drawable of its own, so swapping or tinting the progress layer
        // below does not change other bars that share the resource.
        val progressDrawable = progressBar.progressDrawable.mutate() as? LayerDrawable

        val layer: Drawable?

        if (counter?.counterLockInfo != null) {
          // Net neutrality locks get their own text. Every other lock type uses the extra-limits
          // text.
          val lockText = if (counter?.counterLockInfo?.lockType == ServiceFeatureType.NET_NEUTRALITY) {
            "texts.mva10.myplan.usage.counter.locked.netneutrality"
          } else {
            "texts.mva10.myplan.usage.counter.locked.extralimits"
          }
          descriptionView.setTextAsHtml(lockText)
          // A locked counter shows a full bar and is the only case that becomes clickable, sending
          // the counter to onCounterCardClick.
          progressBar.progress = 100
          itemView.setOnClickListener { listener?.onCounterCardClick(it, counter) }
          lockIconView.visibility = View.VISIBLE
          // The lock drawable takes the progress layer's place in the bar.
          layer = ContextCompat.getDrawable(
              progressBar.context,
              R.drawable.ic_usage_counter_lock_progress
          )
        } else {
          // The description is built as the current value in the counter colour, then the current
          // text and the consumption text at 0.875 of the size, each preceded by a space. A
          // missing part is left out.
          descriptionView.text =
              SpanBuilder()
                  .apply {
                    // With no color, the value text falls back to the app's red colour resource.
                    counter?.counterCurrentValue?.toStringHTML()?.let {
                      append(
                          it,
                          ForegroundColorSpan(
                              color?.let { Color.parseColor(color) }
                                  ?: ContextCompat.getColor(
                                      itemView.context,
                                      R.color.vodafoneRed,
                                  )
                          ),
                          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                      )
                    }
                    counter?.counterCurrentText?.toStringHTML()?.let {
                      append(" ")
                      append(it, RelativeSizeSpan(0.875f), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    counter?.counterConsumptionText?.toStringHTML()?.let {
                      append(" ")
                      append(it, RelativeSizeSpan(0.875f), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                  }
          // The lock icon and the click listener are cleared, because this holder may have been
          // bound to a locked counter before.
          lockIconView.visibility = View.GONE
          itemView.setOnClickListener(null)
          // The consumption percentage is a fraction scaled to 0 to 100. For example, 0.426
          // becomes 42.6, which rounds to 43.
          progressBar.progress = (counter!!.counterConsumptionPercentage * 100.0).roundToInt()
          layer = progressLayer
          // A holder last bound to a locked counter gave the bar's level to the lock drawable, so
          // the usage layer takes the current level before it goes back under the progress id.
          layer?.level = progressBar.progress * 10000 / progressBar.max
        }

        // The tint is applied to whichever layer was chosen, the lock drawable or the usage layer,
        // using SRC_IN so the drawable's shape takes the counter colour.
        if (layer != null && color != null) {
          layer.mutate().setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN)
        }
        // Puts the chosen layer back under android.R.id.progress. If the bar's drawable is not a
        // LayerDrawable, nothing is swapped.
        if (progressDrawable != null) {
          progressDrawable.setDrawableByLayerId(android.R.id.progress, layer)
        }

        // Loads the counter icon with Glide after resolving its URL. With no icon, any image left
        // from an earlier binding is cleared.
        if (!TextUtils.isEmpty(counter?.counterIcon)) {
          Glide.with(itemView.context)
              .load(ImageLoader.resolveUrl(counter?.counterIcon))
              .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any,
                    target: Target<Drawable>,
                    isFirstResource: Boolean,
                ): Boolean {
                  // Returning true tells Glide the failure is handled, so it does not put its own
                  // error drawable on the target. The view is left empty instead.
                  iconView.setImageDrawable(null)
                  return true
                }

                // Returning false lets Glide set the loaded drawable on iconView as usual.
                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any,
                    target: Target<Drawable>,
                    dataSource: DataSource,
                    isFirstResource: Boolean,
                ): Boolean = false
              })
              .into(iconView)
        } else {
          iconView.setImageDrawable(null)
        }
      }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): CounterItemViewHolder =
        CounterItemViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.mva10_my_plan_usage_subitem_counter_card_item, parent, false),
        )

    override fun onBindViewHolder(holder: CounterItemViewHolder, position: Int) {
      holder.bind(counters?.get(position))
    }

    override fun getItemCount(): Int = counters?.size ?: 0
  }

  /**
   * One row per TV channel pack, with its name and logo. Tapping a row sends the pack to
   * onFixedChannelPackClick.
   */
  class FixedChannelPackAdapter(
      private val packs: List<ChannelPack>?,
      val listener: UsageActionListener?,
  ) : RecyclerView.Adapter<FixedChannelPackAdapter.FixedChannelPackViewHolder>() {

    inner class FixedChannelPackViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
      private val nameView: MCareTextView =
          itemView.findViewById(R.id.my_plan_usage_subitem_fixed_channel_pack_name)
      private val iconView: MCareImageView =
          itemView.findViewById(R.id.my_plan_usage_subitem_fixed_channel_pack_icon)

      fun bind(pack: ChannelPack?) {
        nameView.text = pack?.name

        val pack_logo = pack?.logo
        // With no logo, the icon is cleared and hidden so no image from a recycled row remains.
        if (pack_logo.isNullOrEmpty()) {
          iconView.setImageDrawable(null)
          iconView.visibility = View.GONE
        } else {
          // The icon is shown while the logo loads. A failed load clears and hides it, and a
          // loaded drawable is set by Glide because onResourceReady returns false.
          Glide.with(itemView.context).load(ImageLoader.resolveUrl(pack_logo))
              .listener(
                  object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any,
                        target: Target<Drawable>,
                        isFirstResource: Boolean,
                    ): Boolean {
                      iconView.setImageDrawable(null)
                      iconView.visibility = View.GONE
                      return true
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any,
                        target: Target<Drawable>,
                        dataSource: DataSource,
                        isFirstResource: Boolean,
                    ): Boolean {
                      iconView.visibility = View.VISIBLE
                      return false
                    }
                  },
              )
              .into(iconView)
          iconView.visibility = View.VISIBLE
        }
        // The click listener is set for every row, even when the pack is null, in which case the
        // listener receives null.
        itemView.setOnClickListener { listener?.onFixedChannelPackClick(it, pack) }
      }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): FixedChannelPackViewHolder =
        FixedChannelPackViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.mva10_my_plan_usage_subitem_fixed_channel_pack,
                    parent,
                    false
                ),
        )

    override fun onBindViewHolder(holder: FixedChannelPackViewHolder, position: Int) {
      holder.bind(packs?.get(position))
    }

    override fun getItemCount(): Int = packs?.size ?: 0
  }

  /**
   * Only logs the recycled holder's position on top of the default behaviour.
   */
  override fun onViewRecycled(holder: UsageViewHolder) {
    super.onViewRecycled(holder)
    AppLogger.logDebug(AppLogger.LogCategory.UI, "recycled! ${holder.bindingAdapterPosition}")
  }

  companion object {
    /**
     * DiffUtil rules for the outer list. Two items are the same row when both their section type
     * and their item identifier match, and their contents are unchanged when equals holds.
     */
    private val ITEM_CALLBACK =
      object : DiffUtil.ItemCallback<PortfolioViewModel.PortfolioItem>() {
        override fun areContentsTheSame(
            o: PortfolioViewModel.PortfolioItem,
            n: PortfolioViewModel.PortfolioItem,
        ): Boolean = n.equals(o)

        override fun areItemsTheSame(
            o: PortfolioViewModel.PortfolioItem,
            n: PortfolioViewModel.PortfolioItem,
        ): Boolean {
          // Reads item on both sides without a null check, so both items must carry a non-null
          // item for the comparison to work. Two items of the same type with different identifiers
          // count as different rows and are animated as a remove and an insert.
          return n.item.type == o.item.type && n.item.itemIdentifier == o.item.itemIdentifier
        }
      }
  }
}
