/*
 * Represents one menu item: its type, destination URL, display details, deeplink target, web view
 * behaviour flags and support contact data, with a link back to the Menu that holds it. The entry
 * implements Parcelable so it can travel inside a Bundle, and generateBundle puts it there
 * together with two browser flags. Parcelling writes only the parent menu's id, and the Parcel
 * constructor looks the parent up again through Session. A restored entry therefore gets its
 * parentMenu only when a Session instance exists.
 */
package com.ixvoza.mCare.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.model.types.MenuType;
import com.ixvoza.mCare.ui.BrowserActivity;

/**
 * Members marked JsonIgnore are left out of Jackson mapping; for parentMenu this stops
 * serialization from following the reference from an entry to its Menu and back to that Menu's
 * entries.
 */
public class MenuEntry implements Parcelable {

    private String iconBurgerMenu;

    /**
     * Base url of the deeplink.
     */
    private String deeplinkBase;

    /**
     * deeplinkParam, like deeplinkBase and the package name, is carried through the Parcel and
     * toString but is never combined with the base in this class.
     */
    private String deeplinkParam;

    /**
     * Package name for the destination application.
     */
    private String deeplinkAndroidPackageName;

    /**
     * Backward reference to parent menu.
     */
    @JsonIgnore
    protected Menu parentMenu;

    /**
     * Mirrors parentMenu's id for parcelling, with -1 meaning no parent. Only setParentMenu keeps
     * the two in step, so assigning parentMenu directly leaves this id unchanged.
     */
    private int parentMenuId = -1;

    /**MenuType*/
    private String type;

    /**Order*/
    private int order;

    /**Badge*/
    private int badge;

    private String shortDescription;

    /**HasImage*/
    private boolean hasImage;

    /**ImagePath*/
    private String imagePath;

    /**LocalizedString*/
    private String localizedString;

    /**MaxAppVersion*/
    private String maxAppVersion;

    /**MinAppVersion*/
    private String minAppVersion;

    /**Condition*/
    private String condition;

    /**DestinationUrlMgenEncoded*/
    private String destinationUrlMgenEncoded;

    /**DestinationUrl*/
    private String destinationUrl;

    /**IconSubMenu*/
    private String iconSubMenu;

    /**UrlVisible*/
    private boolean urlVisible;

    /**TwentyFourSevenSupport*/
    private SupportConfig twentyFourSevenSupport;

    /**PreloadData*/
    private boolean preloadData;

    /**Tracking value*/
    private String trackingValue;

    /**Webview Title*/
    private String webviewTitle;

    /**Share Button Visible*/
    private boolean shareButtonVisible;

    /**WebView Open Browser*/
    private boolean webViewOpenBrowser;

    /**Success Acd Service*/
    private ContactDetails successAcdService;

    /**Error Acd Service*/
    private ContactDetails errorAcdService;

    private boolean webViewVibrate;

    private boolean webViewPlaySound;

    /**
     * Kept as an opaque String; nothing in this class parses it.
     */
    private String preloadValidity;

    /**
     * Sets only the type and destination URL; every other field keeps its default, with ints at 0,
     * booleans false, objects null and parentMenuId at -1.
     */
    public MenuEntry(String type, String destinationUrl) {
        this.destinationUrl = destinationUrl;
        this.type = type;
    }

    /**
     * Lets Jackson and other reflective code create an empty entry and fill its fields afterwards.
     */
    public MenuEntry() {

    }

    public Bundle generateBundle(Bundle bundle) {
        // A null bundle is replaced by a new one, so callers can pass null to get a fresh Bundle;
        // otherwise the given bundle is filled and returned.
        if (bundle == null) {
            bundle = new Bundle();
        }

        // Stores the entry under the key "menuEntry"; if the bundle already holds that key or
        // either browser key, those values are replaced.
        bundle.putParcelable("menuEntry", this);
        // urlVisible and shareButtonVisible are also put as plain booleans under BrowserActivity's
        // keys, so a reader can get them without unpacking the entry.
        bundle.putBoolean(BrowserActivity.urlVisibleKey, urlVisible);
        bundle.putBoolean(BrowserActivity.shareVisibleKey, shareButtonVisible);


        return bundle;
    }

    public int getBadge() {
        return badge;
    }

    public String getCondition() {
        return condition;
    }

    public String getDeeplinkAndroidPackageName() {
        return deeplinkAndroidPackageName;
    }

    public String getDeeplinkBase() {
        return deeplinkBase;
    }

    public String getDeeplinkParam() {
        return deeplinkParam;
    }

    public String getDestinationUrl() {
        return destinationUrl;
    }

    public String getDestinationUrlMgenEncoded() {
        return destinationUrlMgenEncoded;
    }

    public ContactDetails getErrorAcdService() {
        return this.errorAcdService;
    }

    public boolean getHasImage() {
        return hasImage;
    }

    public String getIconBurgerMenu() {
        return iconBurgerMenu;
    }

    public String getIconSubMenu() {
        return iconSubMenu;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getLocalizedString() {
        return localizedString;
    }

    public String getMaxAppVersion() {
        return maxAppVersion;
    }

    public String getMinAppVersion() {
        return minAppVersion;
    }

    public int getOrder() {
        return order;
    }

    @JsonIgnore
    public Menu getParentMenu() {
        return parentMenu;
    }

    public String getPreloadValidity() {
        return this.preloadValidity;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public ContactDetails getSuccessAcdService() {
        return successAcdService;
    }

    public String getTrackingValue() {
        return trackingValue;
    }

    public SupportConfig getTwentyFourSevenSupport() {
        return twentyFourSevenSupport;
    }

    public String getType() {
        return type;
    }

    @JsonIgnore
    public MenuType getTypeEnum() {
        // Converts the stored type string on each call through MenuType.fromIntOrString; the
        // result is not cached.
        return MenuType.fromIntOrString(type);
    }

    public String getWebviewTitle() {
        return webviewTitle;
    }

    public boolean isPreloadData() {
        return preloadData;
    }

    public boolean isShareButtonVisible() {
        return shareButtonVisible;
    }

    public boolean isUrlVisible() {
        return urlVisible;
    }

    public boolean isWebViewOpenBrowser() {
        return webViewOpenBrowser;
    }

    public boolean isWebViewPlaySound() {
        return this.webViewPlaySound;
    }

    public boolean isWebViewVibrate() {
        return this.webViewVibrate;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public void setDeeplinkAndroidPackageName(String deeplinkAndroidPackageName) {
        this.deeplinkAndroidPackageName = deeplinkAndroidPackageName;
    }

    public void setDeeplinkBase(String deeplinkBase) {
        this.deeplinkBase = deeplinkBase;
    }

    public void setDeeplinkParam(String deeplinkParam) {
        this.deeplinkParam = deeplinkParam;
    }

    public void setDestinationUrl(String destinationUrl) {
        this.destinationUrl = destinationUrl;
    }

    public void setDestinationUrlMgenEncoded(String destinationUrlMgenEncoded) {
        this.destinationUrlMgenEncoded = destinationUrlMgenEncoded;
    }

    public void setErrorAcdService(ContactDetails errorAcdService) {
        this.errorAcdService = errorAcdService;
    }

    public void setHasImage(boolean hasImage) {
        this.hasImage = hasImage;
    }

    public void setIconBurgerMenu(String iconBurgerMenu) {
        this.iconBurgerMenu = iconBurgerMenu;
    }

    public void setIconSubMenu(String iconSubMenu) {
        this.iconSubMenu = iconSubMenu;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setLocalizedString(String localizedString) {
        this.localizedString = localizedString;
    }

    public void setMaxAppVersion(String maxAppVersion) {
        this.maxAppVersion = maxAppVersion;
    }

    public void setMinAppVersion(String minAppVersion) {
        this.minAppVersion = minAppVersion;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @JsonIgnore
    public void setParentMenu(Menu parentMenu) {
        // Updates the reference and the parcelled id together: a Menu with id 5 sets parentMenuId
        // to 5, and null resets it to -1.
        this.parentMenu = parentMenu;

        if (this.parentMenu != null) {
            parentMenuId = this.parentMenu.getId();
        } else {
            parentMenuId = -1;
        }
    }

    public void setPreloadData(boolean preloadData) {
        this.preloadData = preloadData;
    }

    public void setPreloadValidity(String preloadValidity) {
        this.preloadValidity = preloadValidity;
    }

    public void setShareButtonVisible(boolean shareButtonVisible) {
        this.shareButtonVisible = shareButtonVisible;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public void setSuccessAcdService(ContactDetails successAcdService) {
        this.successAcdService = successAcdService;
    }

    public void setTrackingValue(String trackingValue) {
        this.trackingValue = trackingValue;
    }

    public void setTwentyFourSevenSupport(SupportConfig twentyFourSevenSupport) {
        this.twentyFourSevenSupport = twentyFourSevenSupport;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrlVisible(boolean urlVisible) {
        this.urlVisible = urlVisible;
    }

    public void setWebViewOpenBrowser(boolean webViewOpenBrowser) {
        this.webViewOpenBrowser = webViewOpenBrowser;
    }

    public void setWebViewPlaySound(boolean webViewPlaySound) {
        this.webViewPlaySound = webViewPlaySound;
    }

    public void setWebViewVibrate(boolean webViewVibrate) {
        this.webViewVibrate = webViewVibrate;
    }

    public void setWebviewTitle(String webviewTitle) {
        this.webviewTitle = webviewTitle;
    }

    @Override
    public String toString() {
        // Lists most fields, one per line; badge, condition and parentMenuId are left out.
        // parentMenu is printed through Menu's toString, which Menu does not override, so it shows
        // only the object's class and hash rather than the menu's contents.
        return "MenuEntry{" +
                "destinationUrl='" + destinationUrl + '\'' + "\n" +
                ", destinationUrlMgenEncoded='" + destinationUrlMgenEncoded + '\'' + "\n" +
                ", errorAcdService=" + errorAcdService +"\n" +
                ", hasImage=" + hasImage + "\n" +
                ", iconBurgerMenu='" + iconBurgerMenu + '\'' + "\n" +
                ", iconSubMenu='" + iconSubMenu + '\'' + "\n" +
                ", imagePath='" + imagePath + '\'' + "\n" +
                ", localizedString='" + localizedString + '\'' + "\n" +
                ", maxAppVersion='" + maxAppVersion + '\'' + "\n" +
                ", minAppVersion='" + minAppVersion + '\'' + "\n" +
                ", order=" + order + "\n" +
                ", preloadData=" + preloadData + "\n" +
                ", preloadValidity='" + preloadValidity + '\'' + "\n" +
                ", shareButtonVisible=" + shareButtonVisible + "\n" +
                ", shortDescription='" + shortDescription + '\'' + "\n" +
                ", successAcdService=" + successAcdService + "\n" +
                ", twentyFourSevenSupport=" + twentyFourSevenSupport + "\n" +
                ", type='" + type + '\'' + "\n" +
                ", urlVisible=" + urlVisible + "\n" +
                ", webviewTitle='" + webviewTitle + '\'' + "\n" +
                ", webViewOpenBrowser=" + webViewOpenBrowser + "\n" +
                ", webViewVibrate=" + webViewVibrate +"\n" +
                ", webViewPlaySound=" + webViewPlaySound + "\n" +
                ", trackingValue='" + trackingValue + '\'' + "\n" +
                ", deeplinkBase='" + deeplinkBase + '\'' + "\n" +
                ", deeplinkParam='" + deeplinkParam + '\'' + "\n" +
                ", deeplinkAndroidPackageName='" + deeplinkAndroidPackageName + '\'' + "\n" +
                ", parentMenu=" + parentMenu +  "\n" +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Every value written here is read back in the same position by the Parcel constructor. A
        // new field needs a matching write and read at the same place in both methods, or every
        // value after it is read into the wrong field.
        parcel.writeInt(badge);
        parcel.writeString(condition);
        parcel.writeString(destinationUrl);
        parcel.writeString(destinationUrlMgenEncoded);
        // The nested objects are written with writeParcelable, which records their class so a null
        // value also round-trips; ContactDetails and SupportConfig must therefore be Parcelable.
        parcel.writeParcelable(errorAcdService, i);
        // Booleans travel as one byte each, 1 for true and 0 for false, and any non-zero byte
        // reads back as true.
        parcel.writeByte((byte) (hasImage ? 1 : 0));
        parcel.writeString(iconBurgerMenu);
        parcel.writeString(iconSubMenu);
        parcel.writeString(imagePath);
        parcel.writeString(localizedString);
        parcel.writeString(maxAppVersion);
        parcel.writeString(minAppVersion);
        parcel.writeInt(order);
        parcel.writeByte((byte) (preloadData ? 1 : 0));
        parcel.writeString(preloadValidity);
        parcel.writeByte((byte) (shareButtonVisible ? 1 : 0));
        parcel.writeString(shortDescription);
        parcel.writeParcelable(successAcdService, i);
        parcel.writeParcelable(twentyFourSevenSupport, i);
        parcel.writeString(type);
        parcel.writeByte((byte) (urlVisible ? 1 : 0));
        parcel.writeString(webviewTitle);
        parcel.writeByte((byte) (webViewOpenBrowser ? 1 : 0));
        parcel.writeByte((byte) (webViewVibrate ? 1 : 0));
        parcel.writeByte((byte) (webViewPlaySound ? 1 : 0));
        parcel.writeString(trackingValue);
        // Only the parent's id is written, not the Menu itself; the Parcel constructor uses the id
        // to find the parent again.
        parcel.writeInt(parentMenuId);
        parcel.writeString(deeplinkBase);
        parcel.writeString(deeplinkParam);
        parcel.writeString(deeplinkAndroidPackageName);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; check that method before adding
     * or moving a field.
     */
    protected MenuEntry(Parcel in) {
        badge = in.readInt();
        condition = in.readString();
        destinationUrl = in.readString();
        destinationUrlMgenEncoded = in.readString();
        // Each nested object is read with its own class's loader, matching the type written at
        // that position; a null written there reads back as null.
        errorAcdService = in.readParcelable(ContactDetails.class.getClassLoader());
        hasImage = in.readByte() != 0;
        iconBurgerMenu = in.readString();
        iconSubMenu = in.readString();
        imagePath = in.readString();
        localizedString = in.readString();
        maxAppVersion = in.readString();
        minAppVersion = in.readString();
        order = in.readInt();
        preloadData = in.readByte() != 0;
        preloadValidity = in.readString();
        shareButtonVisible = in.readByte() != 0;
        shortDescription = in.readString();
        successAcdService = in.readParcelable(ContactDetails.class.getClassLoader());
        twentyFourSevenSupport = in.readParcelable(SupportConfig.class.getClassLoader());
        type = in.readString();
        urlVisible = in.readByte() != 0;
        webviewTitle = in.readString();
        webViewOpenBrowser = in.readByte() != 0;
        webViewVibrate = in.readByte() != 0;
        webViewPlaySound = in.readByte() != 0;
        trackingValue = in.readString();
        parentMenuId = in.readInt();
        deeplinkBase = in.readString();
        deeplinkParam = in.readString();
        deeplinkAndroidPackageName = in.readString();
        // The parent is looked up only when an id was written and a Session instance exists.
        // Otherwise parentMenu stays null while parentMenuId keeps the read value, so a later
        // writeToParcel still carries the id. Example: id 7 with no Session gives a null
        // parentMenu but writes 7 again.
        if (parentMenuId != -1 && Session.getInstance() != null) {
            parentMenu = Session.getInstance().findMenuById(parentMenuId);
        }
    }

    /**
     * Android uses this static CREATOR field, under exactly this name, to rebuild entries from a
     * Parcel, including when the Bundle from generateBundle is read back.
     */
    public static final Parcelable.Creator<MenuEntry> CREATOR = new Parcelable.Creator<MenuEntry>() {
        @Override
        public MenuEntry createFromParcel(Parcel parcel) {
            return new MenuEntry(parcel);
        }

        @Override
        public MenuEntry[] newArray(int i) {
            // Returns an array of nulls of the requested size, as the Parcelable contract expects.
            return new MenuEntry[i];
        }
    };
}
