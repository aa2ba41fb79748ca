/*
 * Holds up to three independent bottom sheet callbacks, one per named slot, which callers set and
 * read separately.
 */
package com.ixvoza.mCare.ui.custom;

public final class BottomSheetListeners {
    /**
     * Each slot stays null until its setter runs, and calling a setter again replaces the earlier
     * callback; getters may therefore return null.
     */
    private BottomSheetCallback firstSheet;
    private BottomSheetCallback secondSheet;
    private BottomSheetCallback thirdSheet;

    public final BottomSheetCallback getThirdSheet() {
        return this.thirdSheet;
    }

    public final BottomSheetCallback getFirstSheet() {
        return this.firstSheet;
    }

    public final BottomSheetCallback getSecondSheet() {
        return this.secondSheet;
    }

    public final void setThirdSheet( BottomSheetCallback callback) {
        this.thirdSheet = callback;
    }

    public final void setFirstSheet( BottomSheetCallback callback) {
        this.firstSheet = callback;
    }

    public final void setSecondSheet( BottomSheetCallback callback) {
        this.secondSheet = callback;
    }
}
