/*
 * Holds one int constant, stepperAttr, equal to Styleable.stepperAttrs[1].
 */
package com.lorrania.foundation;

public final class StepperStyleIds {
    public static final int stepperAttr = 2130968721;
}
