package com.norvavo.android.dialog.tutorial;

import android.content.Context;
import android.util.AttributeSet;

@SuppressWarnings({"UnusedDeclaration"})
public class TutorialViewPager extends ext.a.a.a.a.d_2 {

    public TutorialViewPager(Context context) {
        super(context);
    }

    public TutorialViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
