/*
 * Process-wide holder for speed-check settings. A single INSTANCE serves getters that read static
 * fields, so every caller shares one set of listeners, one enabled flag and one result provider.
 * The listener getters cast the stored wildcard-typed functions to concrete Function1 types and
 * return the same object.
 */
package com.lorrania.netperform.speedchecker;

import android.content.Context;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class SpeedCheckerConfig {
   public static final SpeedCheckerConfig INSTANCE = new SpeedCheckerConfig();
   private static Function1<? super Context, Unit> completeListener;
   private static Function1<? super Context, Unit> errorListener;
   private static Function1<? super HashMap<String, Object>, Unit> resultListener;
   private static Function1<? super Context, Unit> startListener;
   /**
    * Starts true, so isEnabled reports true unless this field is changed.
    */
   private static boolean enabled = true;
   private static Function0<SpeedCheckerConfiguration> resultProvider;

   private SpeedCheckerConfig() {
   }

   public final Function1<Context, Unit> getCompleteListener() {
      return (Function1<Context, Unit>) completeListener;
   }

   public final Function1<Context, Unit> getErrorListener() {
      return (Function1<Context, Unit>) errorListener;
   }

   public final Function1<HashMap<String, Object>, Unit> getResultListener() {
      return (Function1<HashMap<String, Object>, Unit>) (Function1) resultListener;
   }

   public final Function1<Context, Unit> getStartListener() {
      return (Function1<Context, Unit>) startListener;
   }

   public final boolean isEnabled() {
      return enabled;
   }

   public final Function0<SpeedCheckerConfiguration> getResultProvider() {
      // Returns null until a provider has been stored through setResultProvider.
      return resultProvider;
   }

   public final void setResultProvider(Function0<SpeedCheckerConfiguration> provider) {
      // Replaces any earlier provider for every caller, since the field is static.
      resultProvider = provider;
   }
}
