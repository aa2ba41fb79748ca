package com.lorrania.foundation.localization;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;

/**
 * It extends raw Function4, so it fits wherever a four-argument Kotlin function is expected.
 */
public interface LocalizedStringFormatter extends Function4 {
    @NonNull
    String invoke(@Nullable String template, @NonNull String[] values, @Nullable Context context,
                  @NonNull Function2<? super String, ? super String[], String> defaultVoiceOverFormatter);
}
