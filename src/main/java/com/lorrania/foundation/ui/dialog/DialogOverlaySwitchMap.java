/*
 * Maps DialogOverlayType ordinals to case numbers: FULL_OVERLAY 1, UPGRADE_OVERLAY 2,
 * BIRTHDAY_OVERLAY 3. The numbering follows this block, not the enum's order, where
 * BIRTHDAY_OVERLAY comes second.
 */
package com.lorrania.foundation.ui.dialog;

/** Map for {@link DialogOverlayType}. */
public final class DialogOverlaySwitchMap {
    public static final int[] $SwitchMap$com$vfg$foundation$ui$dialog$DialogOverlayType = new int[DialogOverlayType.values().length];

    static {
        $SwitchMap$com$vfg$foundation$ui$dialog$DialogOverlayType[DialogOverlayType.FULL_OVERLAY.ordinal()] = 1;
        $SwitchMap$com$vfg$foundation$ui$dialog$DialogOverlayType[DialogOverlayType.UPGRADE_OVERLAY.ordinal()] = 2;
        $SwitchMap$com$vfg$foundation$ui$dialog$DialogOverlayType[DialogOverlayType.BIRTHDAY_OVERLAY.ordinal()] = 3;
    }
}
