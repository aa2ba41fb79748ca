/*
 * Pairs arrays of attribute ids with int constants that give positions within them, so an array
 * and an index are used together. For example, stepperAttrs[progressStepViewIndicatorActiveColor]
 * reads element 2.
 */
package com.lorrania.foundation;

public final class Styleable {
    /**
     * Seven ids in ascending order. The index constants below name positions in this array, so
     * inserting or removing an entry shifts every later position, and each constant after it must
     * change to match.
     */
    public static final int[] stepperAttrs = new int[] {
        2130968720,
        2130968721,
        2130968722,
        2130968723,
        2130968724,
        2130968725,
        2130968726
    };

    public static final int stepperAttrsIndex0 = 0;

    public static final int stepperAttrsIndex2 = 2;

    public static final int stepperAttrsIndex3 = 3;

    public static final int stepperAttrsIndex4 = 4;

    public static final int stepperAttrsIndex5 = 5;

    public static final int stepperAttrsIndex6 = 6;

    /** The progress step view's attributes within stepperAttrs, in the order of their ids. */
    public static final int progressStepViewCurrentPosition = stepperAttrsIndex0;

    public static final int progressStepViewIndicatorActiveColor = stepperAttrsIndex2;

    public static final int progressStepViewIndicatorInactiveColor = stepperAttrsIndex3;

    public static final int progressStepViewLineActiveColor = stepperAttrsIndex4;

    public static final int progressStepViewLineInactiveColor = stepperAttrsIndex5;

    public static final int progressStepViewStepsTitles = stepperAttrsIndex6;

    /**
     * Holds the same array object as R.styleable.CurrencyTextCustomView, since assigning an array
     * field copies only the reference.
     */
    public static final int[] CurrencyTextCustomView = R.styleable.CurrencyTextCustomView;

    public static final int CurrencyTextCustomView_valueTextSize = R.styleable.CurrencyTextCustomView_valueTextSize;

    public static final int CurrencyTextCustomView_unitTextSize = R.styleable.CurrencyTextCustomView_unitTextSize;

    /**
     * tabAttrsIndex0 and tabAttrsIndex2 select the first and last of three ascending ids.
     */
    public static final int[] tabAttrs = new int[] {
        2130968635,
        2130969169,
        2130970044
    };

    public static final int tabAttrsIndex0 = 0;

    public static final int tabAttrsIndex2 = 2;

    /**
     * Four ascending ids with one index constant per position, 0 through 3. The named chip
     * constants below alias those indexes.
     */
    public static final int[] chipAttrs = new int[] {
        2130969415,
        2130969416,
        2130969419,
        2130969420
    };

    public static final int chipAttrsIndex0 = 0;

    public static final int chipAttrsIndex1 = 1;

    public static final int chipAttrsIndex2 = 2;

    public static final int chipAttrsIndex3 = 3;

    /** The loading view's attributes within chipAttrs, in the order of their ids. */
    public static final int chipAttrsHeight = chipAttrsIndex0;

    public static final int chipAttrsText = chipAttrsIndex1;

    public static final int chipAttrsTextAppearance = chipAttrsIndex2;

    public static final int chipAttrsWidth = chipAttrsIndex3;

    /**
     * Two ascending ids, indexed by badgeAttrsIndex0 and badgeAttrsIndex1.
     */
    public static final int[] badgeAttrs = new int[] {
        2130969255,
        2130969262
    };

    public static final int badgeAttrsIndex0 = 0;

    public static final int badgeAttrsIndex1 = 1;

    /**
     * Six ascending ids, with each position from 0 to 5 having its own index constant.
     */
    public static final int[] menuAttrs = new int[] {
        2130968966,
        2130969693,
        2130969694,
        2130969695,
        2130969696,
        2130969845
    };

    public static final int menuAttrsIndex0 = 0;

    public static final int menuAttrsIndex1 = 1;

    public static final int menuAttrsIndex2 = 2;

    public static final int menuAttrsIndex3 = 3;

    public static final int menuAttrsIndex4 = 4;

    public static final int menuAttrsIndex5 = 5;
}
