/*
 * Integer ids for binding variables; each setVariable below compares against modelVariableId.
 */
package com.lorvolix.mva10.foundation;

public class BindingVariables {
    public static final int allVariableId = 0;
    public static final int modelVariableId = 22;
    public static final int viewModel = 4;
}
