/*
 * Static int constants for drawable resources: four fixed literal ids, plus itemIcon, which reads
 * R.drawable.purchase_ic_incompatibility.
 */
package com.lorrania.purchase;

final public class DrawableIds {
  public static final int firstDrawableResId = 2131231143;
  public static final int secondDrawableResId = 2131231203;
  public static final int thirdDrawableResId = 2131231294;
  public static final int fourthDrawableResId = 2131231415;
  public static final int itemIcon = R.drawable.purchase_ic_incompatibility;
}
