package com.lorrania.foundation.localization;

import android.content.Context;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;

/**
 * It extends Function4, so it fits wherever a four-argument Kotlin function is expected.
 */
public interface LocalizedStringFormatter
        extends Function4<String, String[], Context, Function2<? super String, ? super String[], String>, String> {
    String invoke(String template, String[] values, Context context,
                  Function2<? super String, ? super String[], String> defaultVoiceOverFormatter);
}
