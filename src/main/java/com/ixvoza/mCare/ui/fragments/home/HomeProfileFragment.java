/*
 * Drives the home header: a profile picture with a stack-size badge, a name line, a type line and
 * a services link, all read from the ActiveHomeHolder singleton. setupIntroAnimator must run
 * before startIntro, which scales and fades the header in once and calls updateProfile(false) when
 * the animation ends. setPictureClickListener must run before updateProfile for the picture to get
 * a click handler. updateProfile chooses the texts and whether to show a placeholder, a cached
 * photo or a fresh load. onPortfolioChanged and loadPhotoForState reset or reload the picture.
 */
package com.ixvoza.mCare.ui.fragments.home;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ActiveHomeHolder;
import com.ixvoza.mCare.HomeDataStore;
import com.ixvoza.mCare.network.ServiceRegistry;
import com.ixvoza.mCare.network.call.ServiceCall;
import com.ixvoza.mCare.model.request.StackSizeRequest;
import com.ixvoza.mCare.model.PortfolioAccount;
import com.ixvoza.mCare.model.response.PortfolioCounter;
import com.ixvoza.mCare.model.PortfolioSummary;
import com.ixvoza.mCare.model.PortfolioEntry;
import com.ixvoza.mCare.model.ServiceSubscription;
import com.ixvoza.mCare.model.CachedBitmap;
import com.ixvoza.mCare.model.CustomerProfile;
import com.ixvoza.mCare.util.StringUtils;
import com.ixvoza.mCare.util.log.AppLogger;
import com.ixvoza.mCare.ui.HomeActivity;
import com.ixvoza.mCare.ui.image.ImageLoader;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.custom.HomeProfilePictureView;

/**
 * Shows the profile picture, name and type on the home view.
 */
public class HomeProfileFragment extends Fragment
{
    private HomeActivity activity;
    /**
     * True until startIntro actually starts the animation. resetIntro sets it back so the intro
     * can play again.
     */
    private boolean introPending = true;
    
    private View rootView;
    private LinearLayout profileView;
    private MCareTextView servicesView;
    private HomeProfilePictureView pictureView;
    private MCareTextView nameView;
    private MCareTextView typeView;

    /**
     * Created only by setupIntroAnimator. If it is still null when startIntro runs, the resulting
     * exception is caught there and the intro does not play.
     */
    private ValueAnimator introAnimator;

    /**
     * Null until setPictureClickListener runs. updateProfile attaches it only when the portfolio
     * counter is positive.
     */
    private View.OnClickListener pictureClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			     Bundle savedInstanceState) 
    {
        rootView =inflater.inflate(R.layout.fragment_home_profile, container, false);

	profileView=(LinearLayout)
	    rootView.findViewById(R.id.activity_home_profile_view);
	// The header and text lines start invisible. The intro's update listener reveals the header,
	// and updateProfile sets each text line's final visibility.
	profileView.setVisibility(View.INVISIBLE);

        pictureView =(HomeProfilePictureView)
	    rootView.findViewById(R.id.view_home_counter_photo_view);
	pictureView.setImageDrawable(ResourcesCompat.getDrawable
				     (getResources(),R.drawable.ic_profile_image_placeholder,
				      getActivity().getTheme()));

	nameView=(MCareTextView)rootView.findViewById(R.id.view_home_counter_account_name_view);
	nameView.setVisibility(View.INVISIBLE);
	typeView=(MCareTextView)rootView.findViewById(R.id.view_home_counter_account_type_view);
	typeView.setVisibility(View.INVISIBLE);
	servicesView=(MCareTextView)rootView.findViewById(R.id.view_home_counter_account_my_services_view);
	servicesView.setVisibility(View.INVISIBLE);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
        super.onActivityCreated(savedInstanceState);

	activity=(HomeActivity)getActivity();
    }

    public void updateProfile(boolean force)
    {
	ActiveHomeHolder dataStore=ActiveHomeHolder.getInstance();

	//
	// Display or hide:
	//  - My Services.
	//  - Name and type of account.
	//

	String profileName=dataStore.getProfileName();
	PortfolioSummary portfolioSummary=dataStore.getPortfolioSummary();

	boolean hide=true;

	// The portfolio counter gates the services link: at zero or below, it stays hidden. Otherwise
	// it is shown when there is at least one account or more than one service. For example, zero
	// accounts and one service hide it, while zero accounts and two services show it. The holder
	// instance must be a HomeDataStore for this cast.
	long nowCounter=((HomeDataStore)dataStore).getCounter(PortfolioCounter.class);
	if (nowCounter>0)
	{
	    // If profile counter was set correctly and there are at least
	    // as many services/accounts than the minimum required.
	    pictureView.setOnClickListener(pictureClickListener);
	    hide=!((portfolioSummary!=null)&&((portfolioSummary.getAccountsList().size()>0)||
				 (portfolioSummary.getServicesList().size()>1)));
	}

	// entryName is the customer's first name when present, else the selected account's or
	// service's name. Other entry types only log a warning and leave it null.
	String entryName=null;
	final PortfolioEntry portfolioEntry=dataStore.getSelectedPortfolioEntry();

	CustomerProfile profile=dataStore.getCustomerProfile();
	if ((profile!=null)&&!TextUtils.isEmpty(dataStore.getCustomerProfile().getFirstName()))
	    entryName=dataStore.getCustomerProfile().getFirstName();
	else if (portfolioEntry!=null)
	{
	    // Name.
	    if (portfolioEntry instanceof PortfolioAccount)
		entryName=((PortfolioAccount)portfolioEntry).getAccountName();
	    else if (portfolioEntry instanceof ServiceSubscription)
		entryName=((ServiceSubscription)portfolioEntry).getServiceName();
	    else
		AppLogger.warn(AppLogger.LogCategory.UI,
				      "Unknown PortfolioEntry type "+
				      "[Class name: "+portfolioEntry.getClass().getName()+"]");
	}

	//
	// Name of account/subscriber.
	//

	String name=null;

	// In a profile session the name line uses entryName. Otherwise it uses the selected entry's
	// own service or account name, and an empty name becomes null.
	if (portfolioEntry!=null)
	{
	    if (dataStore.isProfileSession()==true)
		name=entryName;
	    else if (portfolioEntry instanceof ServiceSubscription)
	    {
		ServiceSubscription service=(ServiceSubscription)portfolioEntry;
		name=service.getServiceName();
		if (TextUtils.isEmpty(name))
		    name=null;
	    }
	    else if (portfolioEntry instanceof PortfolioAccount)
	    {
		PortfolioAccount account=(PortfolioAccount)portfolioEntry;
		name=account.getAccountName();
		if (TextUtils.isEmpty(name))
		    name=null;
	    }
	}

	//
	// Type of account/service.
	//

	String type=profileName;
	// The type line is dropped when it is empty or repeats entryName.
	if (TextUtils.isEmpty(type)||type.equals(entryName))
	    type=null;

	// Show the entry name unless neither a name nor a type is available.
	if (StringUtils.isBlank(name)==false||
	    StringUtils.isBlank(type)==false)
	    profileName=name;

	// For example, in a profile session with first name "A" and profile name "A", the name is "A"
	// and the type becomes null. The name line then shows "A" and the type line is hidden.
	nameView.setText(profileName);
	nameView.setVisibility(StringUtils.isBlank(profileName)?View.GONE:View.VISIBLE);
	typeView.setText(type);
	typeView.setVisibility(StringUtils.isBlank(type)?View.GONE:View.VISIBLE);

	if (hide)
	    servicesView.setVisibility(View.GONE);
	else
	    servicesView.setVisibility(View.VISIBLE);

	// The badge is recomputed only when no StackSizeRequest is pending. It is the count of all
	// accounts and services minus one, so a single entry gives 0 and a missing summary gives -1.
	ServiceCall stackSizeService=
	    (ServiceCall)
	    ServiceRegistry.portfolioProvider.getPendingCall(StackSizeRequest.class);
	if (stackSizeService==null)
	{
	    int size=0;

	    if (dataStore.getPortfolioSummary()!=null)
	    {
		size=dataStore.getPortfolioSummary().getAllAccountsAndServices(true).size();
	    }

	    pictureView.setStackSize(size-1);
	}

	// The placeholder is used for accounts, and outside a profile session when the services link
	// is shown. Otherwise the photo cached under the profile name is used unless force is set.
	// Failing both, the photo is loaded, and force first clears the cache and shows the generic
	// placeholder so no stale photo stays up during the load.
	if ((!dataStore.isProfileSession()&&!hide)||portfolioEntry instanceof PortfolioAccount)
	    setPlaceholderPicture();
	else if (!force&&ImageLoader.isCached(dataStore.getProfileName(),"PortfolioPhoto.get"))
	    pictureView.setImageBitmap
		(ImageLoader.getCached(dataStore.getProfileName(),"PortfolioPhoto.get"));
	else
	{
	    if (force)
	    {
		try
		{
		    ImageLoader.clearCached(dataStore.getProfileName(),"PortfolioPhoto.get",getActivity());

		    if (activity!=null&&isAdded())
		    {
			pictureView.setImageDrawable
			    (ResourcesCompat.getDrawable
			     (getResources(),R.drawable.ic_profile_image_placeholder,
			      getActivity().getTheme()));
		    }
		}
		catch (Exception e)
		{
		    AppLogger.warn(AppLogger.LogCategory.UI,"Portfolio not ready to be displayed",e);
		}
	    }

	    // Loads a circular 80 by 80 photo. On failure it falls back to setPlaceholderPicture, but
	    // only if an entry was selected when updateProfile ran.
	    ImageLoader.with(getActivity(),dataStore)
		.load("PortfolioPhoto.get")
		.circular()
		.resize(80.0f,80.0f)
		.into(pictureView, new ImageLoader.ImageLoadListener()
		{
		    @Override
		    public void onImageLoaded(boolean success, CachedBitmap bitmap)
		    {
			// Couldn't get a picture. Force placeholder.
			if (!success && portfolioEntry != null)
			    setPlaceholderPicture();
		    }
		});
	}
    }

    private void setPlaceholderPicture()
    {
	ActiveHomeHolder dataStore = ActiveHomeHolder.getInstance();
	PortfolioEntry portfolioEntry = dataStore.getSelectedPortfolioEntry();

	// With no selected entry, or a default entry that is not an account, the generic drawable is
	// used. It is set only while attached, because getResources requires an attached fragment. Any
	// other entry supplies its own placeholder.
	if (portfolioEntry == null ||
	    (portfolioEntry.getDefault() && !(portfolioEntry instanceof PortfolioAccount)))
	{
	    try
	    {
		if (activity != null && isAdded())
		    pictureView.setImageDrawable(ResourcesCompat.getDrawable
						 (getResources(), R.drawable.ic_profile_image_placeholder,
						  activity.getTheme()));
	    }
	    catch (Exception e)
	    {
		AppLogger.warn(AppLogger.LogCategory.UI,
				      "Portfolio not ready to be displayed", e);
	    }
	}
	else
	{
	    pictureView.setImageDrawable(portfolioEntry.getPortfolioImagePlaceholderResId(false));
	}
    }

    //
    // Intro.
    //

    protected ValueAnimator.AnimatorUpdateListener animationUpdateListener =
	new ValueAnimator.AnimatorUpdateListener()
	{
	    @Override
	    public void onAnimationUpdate(ValueAnimator animator)
	    {
		// The same value drives scale and alpha. The overshoot interpolator takes it briefly above
		// 1 before it settles at 1.
		float scale=(float)animator.getAnimatedValue();
		profileView.setScaleX(scale);
		profileView.setScaleY(scale);
		profileView.setAlpha(scale);
		profileView.setVisibility(View.VISIBLE);
	    }};

    protected Animator.AnimatorListener introListener =
	new Animator.AnimatorListener()
	{
	    @Override
	    public void onAnimationStart(Animator animation)
	    {
	    }

	    @Override
	    public void onAnimationEnd(Animator animation)
	    {
		// When the intro finishes, the contents are filled in without forcing a reload of the
		// photo.
		updateProfile(false);
	    }

	    @Override
	    public void onAnimationCancel(Animator animation)
	    {
	    }

	    @Override
	    public void onAnimationRepeat(Animator animation)
	    {
	    }
	};
    
    public void startIntro()
    {
	try
	{
	    if (activity!=null&&isAdded())
	    {
		// Only start the intro once.
		if (introPending)
		{
		    // The label is set just before the animation starts, so the services link has its text
		    // by the time updateProfile shows it.
		    servicesView.setText
			(activity.getLocalizedText
			 ("texts.serviceswitcher.see.my.services"));
		    introAnimator.start();
		    introPending=false;
		}
	    }
	}
	catch (Exception ex)
	{
	    AppLogger.warn(AppLogger.LogCategory.UI,"Portfolio not ready to be displayed",ex);
	}
    }

    public void onPortfolioChanged(Boolean success,Boolean reset)
    {
	// On reset, the photo cached under the current profile name is dropped and the picture reverts
	// to the generic placeholder. The click is also disabled and the badge is cleared to 0.
	if (reset)
	{
	    ImageLoader.clearCached(ActiveHomeHolder.getInstance().getProfileName(),"PortfolioPhoto.get",getActivity());

	    // Reset to the placeholder.
	    try
	    {
		if (activity!=null&&isAdded())
		{
		    pictureView.setImageDrawable
			(ResourcesCompat.getDrawable
			 (getResources(),R.drawable.ic_profile_image_placeholder,
			  activity.getTheme()));
		}
	    }
	    catch (Exception ex)
	    {
		AppLogger.warn(AppLogger.LogCategory.UI,"Portfolio not ready to be displayed",ex);
	    }

	    pictureView.setClickable(false);
	    pictureView.setStackSize(0);
	}
	
	// Intro not yet started?
	if (introPending&&success)
	{
	    profileView.setVisibility(View.GONE);
	    introPending=true;
	}
    }

    public void loadPhotoForState(int state)
    {
	// State 1 shows the generic placeholder and then loads the portfolio photo. State 2 loads the
	// photo over whatever is shown. Any other value does nothing.
	if (state==1)
	{
	    // Reset to the placeholder before loading.
	    try
	    {
		if (activity!=null&&isAdded())
		{
		    pictureView.setImageDrawable
			(ResourcesCompat.getDrawable
			 (getResources(),R.drawable.ic_profile_image_placeholder,
			  activity.getTheme()));
		}
	    }
	    catch (Exception ex)
	    {
		AppLogger.warn(AppLogger.LogCategory.UI,"Portfolio not ready to be displayed",ex);
	    }
	    
	    ImageLoader.with(activity,ActiveHomeHolder.getInstance())
		.load("PortfolioPhoto.get")
		.circular()
		.resize(80.0f,80.0f)
		.into(pictureView);
	}
	else if (state==2)
	{
	    ImageLoader.with(activity,ActiveHomeHolder.getInstance())
		.load("PortfolioPhoto.get")
		.circular()
		.resize(80.0f,80.0f)
		.into(pictureView);
	}
    }

    public void setupIntroAnimator()
    {
	// Duration and delay come from integer resources, so the fragment must be attached. Each call
	// creates a new animator, and startIntro uses the latest one.
	introAnimator=new ValueAnimator();

	introAnimator.setDuration
	    (getResources().getInteger(R.integer.tm_view_home_profile_view_intro_duration_ms));
	introAnimator.setStartDelay
	    (getResources().getInteger(R.integer.tm_view_home_profile_view_intro_offset_ms));
	introAnimator.setFloatValues(0.0f,1.0f);
	introAnimator.setInterpolator(new OvershootInterpolator());

	introAnimator.addUpdateListener(animationUpdateListener);
	introAnimator.addListener(introListener);
    }

    public void disablePictureClick()
    { pictureView.setClickable(false); }

    /**
     * Lets startIntro play again. It does not reset the header's current scale, alpha or
     * visibility.
     */
    public void resetIntro()
    { introPending=true; }

    public void setPictureClickListener(View.OnClickListener onClickListener)
    { pictureClickListener=onClickListener; }
}
