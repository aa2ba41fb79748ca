/*
 * Carries a navigation's MenuEntry inside an argument Bundle under the "__LINK_CONTEXT" key, so an
 * activity or fragment opened by a Link can read it back. The two package-level factories wrap the
 * entry and call attachToBundle, which also stores the entry under "menuEntry" and merges the
 * link's query parameters into the "ARG_QUERY_PARAMETERS" map. fromActivity and fromFragment read
 * the context back from intent extras or fragment arguments; across a Parcel only the page model
 * travels.
 */
package com.ixvoza.mCare.links;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoza.mCare.model.MenuEntry;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.BaseFragment;
import com.ixvoza.mCare.utils.ParamUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.util.HashMap;

/**
 * Link context data class, used to hold the menu entry of a navigation operation
 * in the application. This context is usually travelling
 * between several nagivation layers (activity, fragment etc.).
 */
public final class LinkContext implements Parcelable {

    private MenuEntry pageModel;

    public LinkContext(){}

    static Bundle createBundle(@NonNull Link link, @NonNull ActivityBase activity, @NonNull
            MenuEntry pageModel, @Nullable Bundle sourceBundle)
    {
        LinkContext context = new LinkContext();

        // @NonNull is not enforced at run time, so a null entry fails here with an AssertionError
        // rather than later.
        if(pageModel == null) throw new AssertionError("Object cannot be null");
        context.pageModel = pageModel;

        return attachToBundle(link, pageModel, context, sourceBundle);
    }

    static Bundle createFragmentBundle(@NonNull Link link, @NonNull BaseFragment baseFragment,
                                       @NonNull MenuEntry pageModel, @Nullable Bundle bundle)
    {
        if(pageModel == null) throw new AssertionError("Object cannot be null");

        LinkContext context = new LinkContext();
        LinkContext.fromFragment(baseFragment);

        context.pageModel = pageModel;

        return attachToBundle(link, pageModel, context, bundle);
    }

    public static LinkContext fromActivity(@NonNull Activity originActivity) {
        // Returns null, not an exception, when the activity, its intent or the stored context is
        // missing.
        if(originActivity == null || originActivity.getIntent() == null) return null;

        Bundle bundleObj = originActivity.getIntent().getExtras();
        if(bundleObj != null && bundleObj.containsKey("__LINK_CONTEXT")) {
            return bundleObj.getParcelable("__LINK_CONTEXT");
        }

        return null;
    }

    public static LinkContext fromFragment(@NonNull BaseFragment baseFragment) {
        Bundle bundleObj = baseFragment.getArguments();
        if(bundleObj != null && bundleObj.containsKey("__LINK_CONTEXT")) {
            return (LinkContext) bundleObj.getParcelable("__LINK_CONTEXT");
        }

        return null;
    }

    private static Bundle attachToBundle(@NonNull Link link, @Nullable MenuEntry pageModel,
                                         @NonNull LinkContext context, @Nullable Bundle sourceBundle)
    {
        // When a bundle is given it is filled in place and returned, so the caller's own Bundle
        // gains these keys.
        if(sourceBundle == null) {
            sourceBundle = new Bundle();
        }

        // Only a warning: the existing value is overwritten further down.
        if(sourceBundle.containsKey("__LINK_CONTEXT")) {
            AppLogger.logWarning(AppLogger.LogCategory.LINKS,
                    "The source bundle already contains the link context key " +
                    "[Key name: __LINK_CONTEXT]"
            );
        }

        if(pageModel != null) {
            sourceBundle.putParcelable("menuEntry", pageModel);
        }

        HashMap<String, String> queryParams = ParamUtils.parseQueryParameters(link.getDestination());

        if(queryParams != null && !queryParams.isEmpty()) {
            HashMap<String, String> bundleQueryParams = new HashMap<String, String>();

            // An existing map is updated in place and link parameters win on duplicate keys; for
            // example {a=1} merged with parsed {a=2, b=3} becomes {a=2, b=3}.
            if(sourceBundle.containsKey("ARG_QUERY_PARAMETERS")) {
                bundleQueryParams = (HashMap<String, String>) sourceBundle
                        .getSerializable("ARG_QUERY_PARAMETERS");
            }

            bundleQueryParams.putAll(queryParams);
            sourceBundle.putSerializable("ARG_QUERY_PARAMETERS", bundleQueryParams);
        }

        sourceBundle.putParcelable("__LINK_CONTEXT", context);
        return sourceBundle;
    }

    public MenuEntry getPageModel()
    {
        return pageModel;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Only the page model is written, and the Parcel constructor must read it back in the same
        // order.
        dest.writeParcelable(this.pageModel, flags);
    }

    protected LinkContext(Parcel in)
    {
        this.pageModel = in.readParcelable(MenuEntry.class.getClassLoader());
    }

    /**
     * Android's Parcelable contract looks up this public static field to rebuild instances from a
     * Parcel.
     */
    public static final Creator<LinkContext> CREATOR = new
            Creator<LinkContext>()
            {
                @Override
                public LinkContext createFromParcel(Parcel source)
                {
                    return new LinkContext(source);
                }

                @Override
                public LinkContext[] newArray(int size)
                {
                    return new LinkContext[size];
                }
            };
}
