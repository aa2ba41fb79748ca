// Stand-in for the feedback SDK's problem record (the SDK is not served): its severities, each with
// the colour its slider and label take.
package com.norvavo.android.model;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public class Problem {
    public enum Severity {
        LOW("Low", 0xFF2E7D32), MEDIUM("Medium", 0xFFF9A825), HIGH("High", 0xFFEF6C00), CRITICAL("Critical", 0xFFC62828);

        final String label;
        final int color;

        Severity(String label, int color) {
            this.label = label;
            this.color = color;
        }

        public static Severity fromIndex(int index) {
            return values()[Math.max(0, Math.min(index, values().length - 1))];
        }

        public int getIndex() {
            return ordinal();
        }

        public String getLabel() {
            return label;
        }

        public int getTextColor() {
            return color;
        }

        public Drawable getProgressDrawable() {
            return new ColorDrawable(color);
        }

        public Drawable getThumb() {
            ShapeDrawable thumb = new ShapeDrawable(new OvalShape());
            thumb.getPaint().setColor(color);
            thumb.setIntrinsicWidth(32);
            thumb.setIntrinsicHeight(32);
            return thumb;
        }
    }
}
