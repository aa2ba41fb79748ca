/*
 * Holds one static enabled flag that every caller in the process shares. It reads false until
 * setEnabled stores true.
 */
package com.lorrania.netperform.usage;

public final class UsageState {
   private static boolean enabled;
   public static final boolean getEnabled() {
      return enabled;
   }

   public static final void setEnabled(boolean enabled) {
      UsageState.enabled = enabled;
   }
}
