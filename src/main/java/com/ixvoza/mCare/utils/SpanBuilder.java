/*
 * Appends text with a span covering exactly the newly added characters, returning itself so calls
 * can be chained.
 */
package com.ixvoza.mCare.utils;

import android.text.SpannableStringBuilder;

public class SpanBuilder extends SpannableStringBuilder {
    @Override
    public SpanBuilder append(CharSequence text, Object span, int flags) {
        int start = length();
        append(text);
        setSpan(span, start, length(), flags);
        return this;
    }
}
