/*
 * Wraps a navigation target as a destination string, the BaseLinkHandler that performs the
 * navigation and an optional MenuEntry page model. Static factories pick the handler from a URL's
 * host or scheme, a LinkType, a LinkDestination, a MenuType or a MenuEntry. Each navigate method
 * first fills in a missing page model, then builds an argument Bundle through LinkContext and
 * passes it to the handler's activity or fragment entry point. The page model is stored on the
 * instance, so the first navigation's choice is reused by later ones.
 */
package com.ixvoza.mCare.links;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoza.mCare.ConfigKey;
import com.ixvoza.mCare.ConfigSource;
import com.ixvoza.mCare.links.actions.AppLinkReceiverLinkAction;
import com.ixvoza.mCare.links.actions.DeeplinkLinkAction;
import com.ixvoza.mCare.model.MenuEntry;
import com.ixvoza.mCare.model.types.MenuType;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.BaseFragment;
import com.ixvoza.mCare.utils.DeepLinkManager;
import com.ixvoza.mCare.utils.debug.AppLogger;

import org.koin.java.KoinJavaComponent;

/**
 * Link abstraction class; used for normalizing links to various navigable entities throughout the application.
 */
public final class Link {

    private String destination;
    /**
     * Null until set by fromPageModel or by the first navigate call; it is never reset to null
     * afterwards.
     */
    private MenuEntry pageModel;
    private BaseLinkHandler action;

    private Link(@NonNull String destination, @NonNull BaseLinkHandler action, MenuEntry pageModel)
    {
        this.pageModel = pageModel;
        this.destination = destination;
        this.action = action;

        AppLogger.logVerbose(AppLogger.LogCategory.LINKS, "Generated new link object " +
                "[Action: " + action.getClass().getName() + "] " +
                "[Destination: " + destination + "]");
    }

    public static Link fromUri(@NonNull Uri uri)
    {
        return fromUrl(uri.toString());
    }

    public static Link fromLinkType(@NonNull LinkType linkType)
    {
        return new Link(linkType.getKey(), linkType.getLinkAction(), null);
    }

    public static Link fromLinkDescriptor(@NonNull LinkDestination linkDestination)
    {
        return new Link(linkDestination.getLabel(), linkDestination.getAction(), null);
    }

    public static Link fromPageModel(@NonNull MenuEntry pageModel)
    {
        return new Link(pageModel);
    }

    public static Link fromPageTypeAndUrl(@NonNull MenuType menuType, @NonNull String destination)
    {
        return new Link(destination, menuType.getLinkAction(), null);
    }

    public static Link fromUrl(@NonNull String url)
    {
        if (DeepLinkManager.matchesShortLinkHost(KoinJavaComponent.<ConfigSource>get(ConfigSource.class)
                        .getString(ConfigKey.CFG_SHORT_LINKS_HOST), Uri.parse(url).getHost())) {

            return new Link(url, new AppLinkReceiverLinkAction(), null);
        } else {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                return fromPageTypeAndUrl(MenuType.INTERNAL_SITE, url);
            }

            if (url.startsWith("tel:")) {
                return fromPageTypeAndUrl(MenuType.WTAI, url);
            }
        }

        return new Link(url, new DeeplinkLinkAction(), null);
    }

    public static Link fromDestinationAndAction(@NonNull String destination, @NonNull
            BaseLinkHandler action)
    {
        return new Link(destination, action, null);
    }

    public String getDestination()
    {
        return destination;
    }

    /**
     * Despite the name this returns the page model, which stays null for links not made from a
     * MenuEntry until a navigate method fills it in.
     */
    public MenuEntry getAction()
    {
        return pageModel;
    }

    /**
     * Goes through the flipper path with no ViewFlipper and no bundle, so the page model may be
     * taken from the activity's menu entry.
     */
    public void navigate(@NonNull ActivityBase activityBase)
    {
        navigateInFlipperWithBundle(activityBase, null, null);
    }

    public void navigateWithBundle(@NonNull ActivityBase activityBase, @Nullable Bundle bundle)
    {
        navigateWithBundleFlag(activityBase, bundle, true);
    }

    /**
     * includeMenu decides whether the activity's current menu entry is inherited; when false, or
     * when the activity has none, a PAGE entry for this destination is made instead. For example,
     * with includeMenu false a link to "orders" gets a new PAGE MenuEntry built from "orders".
     */
    public void navigateWithBundleFlag(@NonNull ActivityBase activityBase, @Nullable Bundle bundle, boolean includeMenu)
    {
        if (pageModel == null) {
            if(includeMenu && activityBase.getMenuEntry() != null) {
                pageModel = activityBase.getMenuEntry();
            } else {
                pageModel = new MenuEntry(MenuType.PAGE.toString(), getDestination());
            }
        }

        Bundle attachedBundle = LinkContext.createBundle(this, activityBase, pageModel, bundle);
        action.handleLinkFromActivity(this, activityBase, null, attachedBundle);
    }

    public void navigateInFlipper(@NonNull ActivityBase activityBase, @NonNull ViewFlipper
            viewFlipper)
    {
        navigateInFlipperWithBundle(activityBase, viewFlipper, null);
    }

    public void navigateInFlipperWithBundle(@NonNull ActivityBase activityBase, @Nullable
            ViewFlipper viewFlipper, @Nullable Bundle bundle)
    {
        navigateInFlipperWithFlag(activityBase, viewFlipper, bundle, true);
    }

    public void navigateInFlipperWithFlag(@NonNull ActivityBase activityBase, @Nullable ViewFlipper viewFlipper, @Nullable Bundle bundle, boolean includeMenu)
    {
        if (this.pageModel == null) {
            if(includeMenu && activityBase.getMenuEntry() != null) {
                pageModel = activityBase.getMenuEntry();
            } else {
                pageModel = new MenuEntry(MenuType.PAGE.toString(), getDestination());
            }
        }
        Bundle attachedBundle = LinkContext.createBundle(this, activityBase, pageModel, bundle);
        action.handleLinkFromActivity(this, activityBase, viewFlipper, attachedBundle);
    }

    public void navigateFragment(@NonNull BaseFragment baseFragment)
    {
        navigateFragmentWithBundle(baseFragment, null);
    }

    public void navigateFragmentWithBundle(@NonNull BaseFragment baseFragment, @Nullable Bundle bundle)
    {
        navigateFragmentWithFlag(baseFragment, bundle, true);
    }

    /**
     * Same page model choice as the activity paths, but the menu entry is read from the fragment's
     * base activity, which may be null.
     */
    public void navigateFragmentWithFlag(@NonNull BaseFragment baseFragment, @Nullable Bundle bundle, boolean includeMenu)
    {
        if (this.pageModel == null) {
            if(includeMenu && baseFragment.getBaseActivity() != null && baseFragment.getBaseActivity().getMenuEntry() != null) {
                pageModel = baseFragment.getBaseActivity().getMenuEntry();
            } else {
                pageModel = new MenuEntry(MenuType.PAGE.toString(), getDestination());
            }
        }

        // The caller's bundle is passed through the menu entry's generateBundle before LinkContext
        // adds its keys; the activity paths skip this step.
        Bundle deepLinkBundle = pageModel != null ? pageModel.generateBundle(bundle) : bundle;

        Bundle attachedBundle = LinkContext.createFragmentBundle(this, baseFragment, pageModel, deepLinkBundle);
        action.handleLinkFromFragment(this, baseFragment, attachedBundle);
    }

    private Link(@NonNull MenuEntry pageModel)
    {
        // Destination comes from the entry's URL and the handler from its type, and the entry is
        // kept as the page model so navigation never replaces it.
        this(pageModel.getDestinationUrl(), pageModel.getTypeEnum().getLinkAction(), pageModel);
    }
}
