/*
 * Holds two string resource ids as fixed integer literals.
 */
package com.lorrania.purchase;

final public class StringIds {
  public static final int firstStringResId = 2131100214;
  public static final int secondStringResId = 2131100231;
}
