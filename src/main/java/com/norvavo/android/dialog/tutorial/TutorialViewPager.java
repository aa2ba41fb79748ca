/*
 * ViewPager subclass adding only the two standard constructors, so it can be created from code or
 * inflated from XML.
 */
package com.norvavo.android.dialog.tutorial;

import android.content.Context;
import android.util.AttributeSet;

@SuppressWarnings({"UnusedDeclaration"})
public class TutorialViewPager extends androidx.viewpager.widget.ViewPager {

    public TutorialViewPager(Context context) {
        super(context);
    }

    public TutorialViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
