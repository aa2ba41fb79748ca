/*
 * Shows one fixed service subscription as up to three sections (TV, NET, VOICE), each with a
 * status image and a progress spinner, plus a pending-activation panel, an issues alert and a
 * details-or-problem panel. onCreateView must run first: it binds the views and fills statusViews,
 * which every later method reads by bundle type. setServiceEntry resets the screen and puts each
 * subscribed bundle into a loading state. showTypeStatus then turns each spinner into a check or a
 * cross, and once no issues request is pending, showDetailsOrProblem picks the bottom panel.
 * Bundle details and the issues summary are shared through the ActiveHomeHolder singleton.
 */
package com.ixvoza.mCare.ui.fragments.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.analytics.TealiumTracker;
import com.ixvoza.mCare.ActiveHomeHolder;
import com.ixvoza.mCare.network.ServiceRegistry;
import com.ixvoza.mCare.network.call.ServiceCall;
import com.ixvoza.mCare.navigation.NavigationManager;
import com.ixvoza.mCare.navigation.Destination;
import com.ixvoza.mCare.model.request.FixedIssuesRequest;
import com.ixvoza.mCare.model.IssuesSummary;
import com.ixvoza.mCare.model.response.ServiceResponse;
import com.ixvoza.mCare.model.response.FixedBundleDetail;
import com.ixvoza.mCare.model.response.FixedIssuesAndAlarms;
import com.ixvoza.mCare.model.ServiceSubscription;
import com.ixvoza.mCare.model.type.BundleType;
import com.ixvoza.mCare.model.TvEquipment;
import com.ixvoza.mCare.model.VoiceEquipment;
import com.ixvoza.mCare.model.ServiceBundle;
import com.ixvoza.mCare.util.StringUtils;
import com.ixvoza.mCare.util.CollectionUtils;
import com.ixvoza.mCare.util.log.AppLogger;
import com.ixvoza.mCare.ui.HomeActivity;
import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.fragments.common.LoadingFlags;

import java.util.HashMap;

/**
 * Presents the TV, Net and Voice state of a fixed service.
 */
public class FixedServiceInfoFragment extends Fragment
{
    /**
     * Host activity, set in onCreateView and again in onActivityCreated. The click listeners and
     * issuesCallListener read its page name and navigate from it, so the host must be a
     * HomeActivity.
     */
    private HomeActivity activity = null;

    private View rootView;

    private MCareTextView titleView;

    private LinearLayout tvSection;
    private LinearLayout netSection;
    private LinearLayout voiceSection;

    private MCareTextView tvDescription;
    private MCareTextView netDescription;
    private MCareTextView voiceDescription;

    private LinearLayout pendingActivationView;
    /**
     * Lazily inflated. pendingActivationView stays null until updateView inflates this stub for an
     * inactive service, which is why updateView null-checks that view.
     */
    private ViewStub pendingActivationStub;

    private LinearLayout issuesView;
    /**
     * issuesView stays null until onIssuesResult inflates this stub on a common issue.
     */
    private ViewStub issuesStub;

    private View separatorView;
    private MCareButton extrasButton;
    private MCareButton detailsButton;
    private MCareButton problemButton;
    private LinearLayout detailsView;
    private LinearLayout problemView;


    /**
     * Maps TV, NET and VOICE to a pair of (status ImageView, loading ProgressBar). Types passed to
     * updateView and showTypeStatus must be one of these keys, because those methods dereference
     * the looked-up pair directly. showTypeFailed checks it for null instead.
     */
    private HashMap<BundleType,Pair<View,View>> statusViews;

    /**
     * Shown by updateView when the entry has subscribed bundles, and hidden only in
     * showDetailsOrProblem.
     */
    private ProgressBar loadingBar;

    /**
     * Set only through setServiceEntry. updateView dereferences it without a check, so it must be
     * non-null before any update.
     */
    private ServiceSubscription serviceEntry;

    @Override
    public View onCreateView(LayoutInflater inflater,
			     ViewGroup container,
			     Bundle savedInstanceState) 
    {
	activity = (HomeActivity)getActivity();

	rootView = inflater.inflate
	    (R.layout.fragment_home_tv_net_voice, container,false);

	titleView = (MCareTextView)rootView.findViewById(R.id.view_tv_net_voice_title);

	tvSection = (LinearLayout)rootView.findViewById(R.id.view_tv_net_voice_tv);
	tvDescription = (MCareTextView)rootView.findViewById(R.id.view_tv_net_voice_tv_description);

	netSection = (LinearLayout)rootView.findViewById(R.id.view_tv_net_voice_net);
	netDescription = (MCareTextView)rootView.findViewById(R.id.view_tv_net_voice_net_description);

	voiceSection = (LinearLayout)rootView.findViewById(R.id.view_tv_net_voice_voice);
	voiceDescription = (MCareTextView)rootView.findViewById(R.id.view_tv_net_voice_voice_description);

	pendingActivationStub = (ViewStub)rootView.findViewById
	    (R.id.view_tv_net_voice_pending_activation_view_stub);

	issuesStub = (ViewStub)rootView.findViewById
	    (R.id.view_tv_net_voice_issues_and_alarms_view_stub);

	pendingActivationView = null;

	separatorView = rootView.findViewById(R.id.view_tv_net_voice_separator_view);

	extrasButton = (MCareButton)rootView.findViewById(R.id.view_tv_net_voice_view_extras_button);
	detailsButton = (MCareButton)rootView.findViewById(R.id.view_tv_net_voice_view_details_button);
	problemButton = (MCareButton)rootView.findViewById(R.id.view_tv_net_voice_view_with_problem_button);
	detailsView = (LinearLayout)rootView.findViewById(R.id.view_tv_net_voice_view_details_view);
	problemView = (LinearLayout)rootView.findViewById(R.id.view_tv_net_voice_view_with_problem_view);
	loadingBar = (ProgressBar)rootView.findViewById(R.id.view_tv_net_voice_view_details_loading);

	extrasButton.setOnClickListener(extrasClickListener);
	detailsButton.setOnClickListener(detailsClickListener);
	problemButton.setOnClickListener(detailsClickListener);

	// Rebuilt on each view creation so the pairs always refer to the current view hierarchy rather
	// than views from a destroyed one.
	statusViews = new HashMap<BundleType,Pair<View,View>>();
	for (BundleType type : new BundleType[] { BundleType.TV,BundleType.NET,BundleType.VOICE })
	{
	    ImageView statusView = null;
	    ProgressBar loadingView = null;

	    switch (type)
	    {
	    case TV :
		statusView= (ImageView) rootView.findViewById(R.id.view_tv_net_voice_TV_imageview_state);
		loadingView= (ProgressBar) rootView.findViewById(R.id.view_tv_net_voice_TV_imageview_loading);
		break;
	    case NET :
		statusView= (ImageView) rootView.findViewById(R.id.view_tv_net_voice_internet_imageview_state);
		loadingView= (ProgressBar) rootView.findViewById(R.id.view_tv_net_voice_internet_imageview_loading);
		break;
	    case VOICE :
		statusView= (ImageView) rootView.findViewById(R.id.view_tv_net_voice_voice_imageview_state);
		loadingView= (ProgressBar) rootView.findViewById(R.id.view_tv_net_voice_voice_imageview_loading);
		break;
	    }

	    statusViews.put(type,new Pair<View,View>(statusView,loadingView));
	}

	return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
	super.onActivityCreated(savedInstanceState);
	
	activity = (HomeActivity) getActivity();
    }

    private View.OnClickListener detailsClickListener = new View.OnClickListener() 
    {
	@Override
	public void onClick(View v) 
	{
	    TealiumTracker.trackAction(activity.getPageName(),"fixed services details");

            NavigationManager.forDestination(Destination.FIXEDSERVICE_HOME).navigate(activity);
	}
    };

    private View.OnClickListener extrasClickListener = new View.OnClickListener() 
    {
	@Override
	public void onClick(View v) 
	{
	    TealiumTracker.trackAction(activity.getPageName(),"fixed services");

            NavigationManager.forDestination(Destination.MY_PRODUCTS_AND_SERVICES_HOME).navigate(activity);
	}
    };

    /**
     * On a successful issues response, hides the activity's loading state, stores the result in
     * the shared holder and updates this fragment through onIssuesResult. It then navigates to the
     * products-and-services home. A non-success response is ignored.
     */
    private ServiceCall.ServiceCallListener<FixedIssuesAndAlarms> issuesCallListener = new ServiceCall.ServiceCallListener()
    {
	@Override
	public void onServiceCallResult(ServiceCall call, ServiceResponse response)
	{
	    handleResult(call, (FixedIssuesAndAlarms) response);
	}

	public void handleResult(ServiceCall<FixedIssuesAndAlarms> call, FixedIssuesAndAlarms result)
	{
	    if (result.getStatusCodeEnum().isSuccess())
	    {
		activity.hideLoading();
		ActiveHomeHolder.getInstance().setIssuesAndAlarms(result);
		onIssuesResult(result);
		NavigationManager.forDestination(Destination.MY_PRODUCTS_AND_SERVICES_HOME).navigate(activity);
	    }
	}
    };

    //
    // Update View.
    //

    private void updateView()
    {
	// Reset step. Every panel and section is hidden first, so calling updateView again for another
	// entry leaves nothing from the previous one visible. The stub-backed views are null-checked
	// because they exist only after their first inflation.
	if (issuesView != null)
	    issuesView.setVisibility(View.GONE);

	if (pendingActivationView != null)
	    pendingActivationView.setVisibility(View.GONE);

	detailsView.setVisibility(View.GONE);
	detailsButton.setVisibility(View.GONE);
	problemView.setVisibility(View.GONE);

	tvSection.setVisibility(View.GONE);
	netSection.setVisibility(View.GONE);
	voiceSection.setVisibility(View.GONE);
	
	if (CollectionUtils.isEmpty(serviceEntry.getSubscribedBundles()) == false)
	{
	    loadingBar.setVisibility(View.VISIBLE);
	}
	else
	{
	    loadingBar.setVisibility(View.GONE);
	}

	// The title is looked up by a key built from the service type, so each service type needs its
	// own string entry.
	titleView.setText
	    (ActiveHomeHolder.getInstance().getString
	     ("texts.inapp.portfolio.service." + serviceEntry.getServiceType()));

	// Each subscribed bundle shows its section with its description, and its spinner replaces the
	// status image until showTypeStatus or showTypeFailed resolves it. If two bundles share a
	// type, the later description wins.
	for (ServiceBundle bundle : serviceEntry.getSubscribedBundles()) 
	{
	    final ImageView statusView = (ImageView)statusViews.get(bundle.getTypeEnum()).first;
	    final ProgressBar progressView = (ProgressBar)statusViews.get(bundle.getTypeEnum()).second;
	    final BundleType type = bundle.getTypeEnum();

	    switch (type) 
	    {
	    case TV:
		tvDescription.setText(bundle.getDescription());
		tvSection.setVisibility(View.VISIBLE);
		break;
	    case NET:
		netDescription.setText(bundle.getDescription());
		netSection.setVisibility(View.VISIBLE);
		break;
	    case VOICE:
		voiceDescription.setText(bundle.getDescription());
		voiceSection.setVisibility(View.VISIBLE);
		break;
	    }

	    if (progressView != null)
	    {
		progressView.setVisibility(View.VISIBLE);
		statusView.setVisibility(View.GONE);
	    }
	}
	
	// For an inactive service the stub is inflated only once. ViewStub.getParent() becomes null
	// after inflation, so later calls reuse the stored view instead of inflating again.
	if (serviceEntry.isActive() == false)
	{
	    if (pendingActivationStub.getParent() != null)
		pendingActivationView = (LinearLayout)pendingActivationStub.inflate();

	    pendingActivationView.setVisibility(View.VISIBLE);

	    //
	    // Set dates and text.
	    //

	    TextView pendingActivationDateCaption =
		(TextView)pendingActivationView.findViewById(R.id.section_fixed_service_pending_activation_date_caption);

	    TextView pendingActivationDate =
		(TextView)pendingActivationView.findViewById(R.id.section_fixed_service_pending_activation_date);

	    String date = serviceEntry.getInstallationDate();

	    // The installation date string is shown unchanged. A null, empty or whitespace-only date
	    // counts as missing.
	    if (StringUtils.isBlank(date) == true)
	    {
		// No date: hide the caption and show the fallback text.
		pendingActivationDateCaption.setVisibility(View.INVISIBLE);
		pendingActivationDate.setText(ActiveHomeHolder.getInstance().getText
					      ("texts.screen.dashboard.fixedservices.pending.no.date"));
	    }
	    else
	    {
		pendingActivationDateCaption.setVisibility(View.VISIBLE);
		pendingActivationDate.setText(date);
	    }
	}
    }

    /**
     * Replaces the entry and rebuilds the view immediately, so it must be called after
     * onCreateView has bound the views.
     */
    public void setServiceEntry(ServiceSubscription serviceEntry)
    {
	this.serviceEntry = serviceEntry;
	updateView();
    }

    /**
     * Resolves one type's status icon. A common issue in the shared summary overrides everything
     * with a red cross. Otherwise, a successful detail is stored in the holder and the icon is
     * chosen from it. A null or failed detail only hides the spinner and leaves the image as it
     * was. In every non-common-issue case, the bottom panel is then chosen unless an issues
     * request is still pending.
     */
    public void showTypeStatus(BundleType type, FixedBundleDetail bundleDetail)
    {
	final ImageView statusView = (ImageView)statusViews.get(type).first;
	final ProgressBar progressView = (ProgressBar)statusViews.get(type).second;

	IssuesSummary summary = ActiveHomeHolder.getInstance().getIssuesSummary();
	if (summary != null && summary.isCommonIssue())
	{
	    showTypeFailed(type);
	    return;
	}

	if (progressView != null)
	    progressView.setVisibility(View.GONE);

	if (bundleDetail != null && bundleDetail.getStatusCodeEnum().isSuccess() == true)
	{
	    ActiveHomeHolder.getInstance().setBundleDetail(bundleDetail);

	    // The check uses the detail's own type and reads the type-specific detail back from the
	    // holder just updated. For example, a TV detail with three boxes where one box's isOk() is
	    // false gives a red cross.
	    Boolean allOk = true;
	    switch (bundleDetail.getTypeEnum())
	    {
	    case TV :
		for (TvEquipment equipment : ActiveHomeHolder.getInstance().getTvBundleDetail().getBoxes())
		{
		    if (equipment.isOk() == false)
			allOk = false;
		}
		break;
	    case NET :
		allOk = !ActiveHomeHolder.getInstance().getNetBundleDetail().hasErrors();
		break;
	    case VOICE :
		for (VoiceEquipment equipment : ActiveHomeHolder.getInstance().getVoiceBundleDetail().getVoiceEquipments())
		{
		    if (equipment.isOk() == false)
			allOk = false;
		}
		break;
	    }
	    
	    if (statusView != null && progressView != null)
	    {
		progressView.setVisibility(View.GONE);
		statusView.setVisibility(View.VISIBLE);

		if (allOk)
		    statusView.setImageResource(R.drawable.ic_checkmark_green_inverted);
		else
		    statusView.setImageResource(R.drawable.ic_cross_red_inverted);
	    }
	}

	// While the issues provider still has a pending FixedIssuesRequest, the panel choice is left
	// to onIssuesResult, which calls showDetailsOrProblem when the response arrives.
	ServiceCall<FixedIssuesAndAlarms> currentCall =
	    (ServiceCall<FixedIssuesAndAlarms>)ServiceRegistry.issuesProvider.getPendingCall(FixedIssuesRequest.class);

	// Issues all finished?
	if (currentCall == null)
	    showDetailsOrProblem();
	else
	    AppLogger.debug(AppLogger.LogCategory.UI,
				    "Issues and alarms response didn't reach yet");
    }

    /**
     * Combines every bundle detail currently in the holder and skips types that have none. It
     * returns false if the net detail has errors or any TV box or voice equipment is not OK. With
     * no details stored, it returns true.
     */
    private boolean allServicesOk()
    {
	Boolean allOk = true;

	if (ActiveHomeHolder.getInstance().getNetBundleDetail() != null)
	    allOk &= !ActiveHomeHolder.getInstance().getNetBundleDetail().hasErrors();

	if (ActiveHomeHolder.getInstance().getTvBundleDetail() != null)
	    for (TvEquipment equipment : ActiveHomeHolder.getInstance().getTvBundleDetail().getBoxes())
		allOk &= equipment.isOk();

	if (ActiveHomeHolder.getInstance().getVoiceBundleDetail() != null)
	    for (VoiceEquipment equipment : ActiveHomeHolder.getInstance().getVoiceBundleDetail().getVoiceEquipments())
		allOk &= equipment.isOk();

	return allOk;
    }

    /**
     * Only hides the loading bar while the issues provider is flagged. onIssuesResult sets that flag on a common
     * issue, so the branch below for that case is reached only when the flag was cleared
     * beforehand.
     */
    private void showDetailsOrProblem()
    {
	final IssuesSummary summary = ActiveHomeHolder.getInstance().getIssuesSummary();
	detailsView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));

	if (LoadingFlags.isFlagged(ServiceRegistry.issuesProvider) == false)
	{
	    // A common issue hides the details panel, because the issues alert takes its place. A
	    // failing service shows the problem view without the details button.
	    if (summary != null && summary.isCommonIssue())
	    {
		detailsView.setVisibility(View.GONE);
	    }
	    else if (allServicesOk() == false)
	    {
		detailsView.setVisibility(View.VISIBLE);
		detailsButton.setVisibility(View.GONE);
		problemView.setVisibility(View.VISIBLE);
	    }
	    else
	    {
		// OK state.
		detailsView.setVisibility(View.VISIBLE);
		detailsButton.setVisibility(View.VISIBLE);
		problemView.setVisibility(View.GONE);
	    }
	}

	// Hidden in every case, including when the flag skips the visibility choice above.
	loadingBar.setVisibility(View.GONE);
    }

    //
    // Show errors at service-level.
    //

    public void onIssuesResult(FixedIssuesAndAlarms result)
    {
	// On a successful common-issue result, stores it, flags the issues provider, shows the alert
	// with the localized labels and marks all three types failed. For any result, the bottom panel
	// is then chosen, but only while the fragment is attached to a live activity.
	ActiveHomeHolder dataStore = ActiveHomeHolder.getInstance();

	if (result.getStatusCodeEnum().isSuccess() && result.isCommonIssue())
	{
	    dataStore.setIssuesAndAlarms(result);

	    LoadingFlags.setFlagged(ServiceRegistry.issuesProvider);

	    // Inflated only on the first common issue. Later results make the existing view visible
	    // again.
	    if (issuesStub.getParent() != null)
		this.issuesView = (LinearLayout)issuesStub.inflate();
	    else
		issuesView.setVisibility(View.VISIBLE);

	    issuesView.setAnimation(AnimationUtils.loadAnimation
				    (getContext(), R.anim.fade_in));

	    TextView text = (TextView)issuesView.findViewById
		(R.id.view_fixed_service_troubleshooting_alert_entry_text);

	    String firstLabel = dataStore.getString
		("texts.myproductsandservices.troubleshooting.alert.firstlabel");
	    String secondLabel = dataStore.getString
		("texts.myproductsandservices.troubleshooting.alert.secondlabel");

	    // If both labels are non-empty, the text is "first\nsecond". If only the first is
	    // non-empty, it is the first alone. If the first is empty, the second is used as it is,
	    // even when it is empty or null.
	    if (!TextUtils.isEmpty(firstLabel))
		text.setText(firstLabel + (TextUtils.isEmpty(secondLabel) ? "" : "\n" + secondLabel));
	    else
		text.setText(secondLabel);

	    MCareButton button = (MCareButton)issuesView.findViewById
		(R.id.view_fixed_service_troubleshooting_alert_entry_button);

	    button.setVisibility(View.GONE);

	    separatorView.setVisibility(View.GONE);

	    // All three types are marked failed regardless of which bundles are subscribed.
	    showTypeFailed(BundleType.TV);
	    showTypeFailed(BundleType.NET);
	    showTypeFailed(BundleType.VOICE);
	}

	// The response can arrive after the fragment was removed or the activity started finishing.
	// showDetailsOrProblem needs getContext() for its animation, so it runs only while the
	// fragment is added.
	if (getActivity() != null && !getActivity().isFinishing() &&
	    !super.isDetached() && !super.isRemoving() && super.isAdded())
	{
	    AppLogger.debug(AppLogger.LogCategory.UI,
			      "Fragment is still running!");

	    showDetailsOrProblem();
	}
    }

    /**
     * Replaces the spinner with a red cross for one type. A missing pair or null views are
     * tolerated, so this can be called for any type.
     */
    private void showTypeFailed(BundleType type)
    {
	Pair<View,View> pair = statusViews.get(type);

	if (pair != null)
	{
	    if (pair.second != null)
		(pair.second).setVisibility(View.GONE);

	    if (pair.first != null)
	    {
		((ImageView)pair.first).setImageResource(R.drawable.ic_cross_red_inverted);
		(pair.first).setVisibility(View.VISIBLE);
	    }}
    }

    /**
     * Toggles the whole fragment view. rootView exists only after onCreateView.
     */
    public void setVisibility(int visibility)
    { rootView.setVisibility(visibility); }
}
