package com.lorrania.commonui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The common UI library's button, used by the tray's main action.
 */
public class VfgBaseButton extends AppCompatButton {

    public VfgBaseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
