package com.ixvoza.mCare;

/**
 * Attribute resource id arrays used for styleable declarations.
 */
public final class StyleableAttrIds {
    /**
     * Android reads a styleable by position: index i of the obtained TypedArray reads the
     * attribute at circularImageViewAttrs[i]. Reordering, inserting or removing an id shifts every index read
     * from the array. Each array keeps its ids in ascending order, which obtainStyledAttributes
     * expects.
     */
    public static final int[] circularImageViewAttrs = { 2130968699, 2130968703, 2130969131, 2130969221 };
    
    public static final int[] imageViewAttrs = { 2130968819 };
    
    public static final int[] attrSetC = { 2130968764, 2130968765 };
    
    public static final int[] attrSetD = { 2130969018 };
    
    public static final int[] attrSetE = { 2130968620, 2130968736, 2130968737, 2130968743, 2130968744, 2130969093, 2130969674 };
    
    public static final int[] attrSetF = { 2130969185, 2130970075 };
    
    public static final int[] attrSetG = { 2130969077, 2130969296, 2130969597, 2130969805 };
    
    public static final int[] attrSetH = { 2130969685, 2130969945, 2130969952 };
    
    /**
     * MCareButton and textViewAttrs hold the same twelve ids in the same order. Changing one does not
     * change the other.
     */
    public static final int[] MCareButton = { 2130968673, 2130968779, 2130969030, 2130969038, 2130969676, 2130969677, 2130969678, 2130969679, 2130969685, 2130969945, 2130969952, 2130970034 };
    
    public static final int[] MCareCheckBox = { 2130968738, 2130969685, 2130969945, 2130969952, 2130970034 };
    
    public static final int[] attrSetK = { 2130968988, 2130969043, 2130969044, 2130969197, 2130969198, 2130969199, 2130969680, 2130969942, 2130969946, 2130969953 };
    
    public static final int[] MCareEditText = { 2130968673, 2130968826, 2130969030, 2130969038, 2130969198, 2130969199, 2130969676, 2130969677, 2130969678, 2130969679, 2130969680, 2130969685, 2130969840, 2130969841, 2130969936, 2130969945, 2130969952, 2130970034 };
    
    /**
     * MCareFrameLayout and relativeLayoutAttrs both hold only 2130968673. The same id also appears in MCareButton,
     * MCareEditText, linearLayoutAttrs, textViewAttrs, viewPagerAttrs and attrSetW, so it resolves at a different index in
     * each of those arrays.
     */
    public static final int[] MCareFrameLayout = { 2130968673 };
    
    public static final int[] attrSetN = { 2130969824 };
    
    public static final int[] linearLayoutAttrs = { 2130968673, 2130969250 };
    
    public static final int[] radioButtonAttrs = { 2130968779, 2130969030, 2130969038, 2130969676, 2130969677, 2130969678, 2130969679, 2130969685, 2130969945, 2130969952, 2130970034 };
    
    public static final int[] relativeLayoutAttrs = { 2130968673 };
    
    public static final int[] switchAttrs = { 2130969685, 2130969945, 2130969952, 2130969965, 2130970017, 2130970021, 2130970034 };
    
    public static final int[] textViewAttrs = { 2130968673, 2130968779, 2130969030, 2130969038, 2130969676, 2130969677, 2130969678, 2130969679, 2130969685, 2130969945, 2130969952, 2130970034 };
    
    public static final int[] viewPagerAttrs = { 2130968651, 2130968652, 2130968673, 2130969245, 2130969622 };
    
    public static final int[] MCareWebView = { 2130969798 };
    
    public static final int[] attrSetV = { 2130968666, 2130968699, 2130968700, 2130968703, 2130969060, 2130969287, 2130969293 };
    
    public static final int[] attrSetW = { 2130968673, 2130968921, 2130969451, 2130969452, 2130969453, 2130969454 };
    
    public static final int[] attrSetX = { 2130969004, 2130969005, 2130969389, 2130969390, 2130969675, 2130969686, 2130969721, 2130969994, 2130969995 };
    
    public static final int[] attrSetY = { 2130968619, 2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969638 };
    
    /**
     * parallaxBackgroundScrollView and parallaxRecyclerScrollView are identical seven-id arrays.
     * Each must be edited on its own.
     */
    public static final int[] parallaxBackgroundScrollView = { 2130968664, 2130968667, 2130968679, 2130969508, 2130969673, 2130969741, 2130970091 };
    
    public static final int[] parallaxRecyclerScrollView = { 2130968664, 2130968667, 2130968679, 2130969508, 2130969673, 2130969741, 2130970091 };
    
    public static final int[] attrSet_b = { 2130969369, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969387 };
    
    public static final int[] HomeSupportOrbView = { 2130969180, 2130969182, 2130969183, 2130969687 };
    
    public static final int[] attrSet_d = { 2130968991, 2130968992, 2130968993, 2130968994, 2130968995, 2130968996, 2130968997, 2130969386 };
    
    public static final int[] SupportOrbView = { 2130968666, 2130969937 };
    
    public static final int[] ValidatedEditText = { 2130969052, 2130969053, 2130969054, 2130969055, 2130969056, 2130969088, 2130969089, 2130969090, 2130969496, 2130969791, 2130970052, 2130970053 };
    
    public static final int[] attrSet_g = { 2130969088, 2130969089, 2130969090 };
    
}
