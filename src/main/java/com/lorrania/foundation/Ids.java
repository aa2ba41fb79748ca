package com.lorrania.foundation;

/**
 * View ids of the foundation layouts and the view-tag keys of its adapters.
 */
public final class Ids {
    public static final int backButton = R.id.backButton;
    public static final int backgroundImage = R.id.backgroundImage;
    public static final int button = R.id.button;
    public static final int cardContainer = R.id.cardContainer;
    public static final int closeButton = R.id.closeButton;
    public static final int contentContainer = R.id.contentContainer;
    public static final int firstCircle = R.id.firstCircle;
    public static final int frame = R.id.frame;
    public static final int icon = R.id.icon;
    public static final int loadingAnimation = R.id.loadingAnimation;
    public static final int loadingTitle = R.id.loadingTitle;
    public static final int logoTint = R.id.logoTint;
    public static final int menuContainer = R.id.menuContainer;
    public static final int menuItemContentLayout = R.id.menuItemContentLayout;
    public static final int menuItemTextLayout = R.id.menuItemTextLayout;
    public static final int menuList = R.id.menuList;
    public static final int mva10LayoutRoot = R.id.mva10LayoutRoot;
    public static final int navHost = R.id.navHost;
    public static final int overlayImage = R.id.overlayImage;
    public static final int primaryText = R.id.primaryText;
    public static final int searchClear = R.id.searchClear;
    public static final int searchInput = R.id.searchInput;
    public static final int searchInputLayout = R.id.searchInputLayout;
    public static final int secondCircle = R.id.secondCircle;
    public static final int secondaryText = R.id.secondaryText;
    public static final int stepComponentView = R.id.stepComponentView;
    public static final int stepIndicatorView = R.id.stepIndicatorView;
    public static final int tintColorTag = R.id.tintColorTag;
}
