package com.lorrania.purchase;

/**
 * Binding variable ids of the change-plan bindings: the names the module mapper lists keep its numbers, the
 * others follow from 18 in alphabetical order (0 is every property).
 */
public final class BR2 {
    public static final int _all = 0;
    public static final int bannerConfig = 1;
    public static final int fragmentManager = 4;
    public static final int viewModel = 16;
    public static final int bannerModel = 18;
    public static final int currentStep = 19;
    public static final int descriptionArgs = 20;
    public static final int icon = 21;
    public static final int iconColorRes = 22;
    public static final int items = 23;
    public static final int planCharacteristic = 24;
    public static final int progressModel = 25;
    public static final int stepLabels = 26;
    public static final int title = 27;
    public static final int visibilityValue = 28;
    public static final int visible = 29;
}
