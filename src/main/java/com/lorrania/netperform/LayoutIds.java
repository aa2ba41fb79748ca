/*
 * Names the three layout resource ids shared by DataBinderMapperImpl's index table and its tag
 * map.
 */
package com.lorrania.netperform;

public final class LayoutIds {

	public static final int dataUsageLayout = R.layout.fragment_data_usage;

	public static final int speedCheckerLayout = R.layout.fragment_speed_checker;

	public static final int loadingSpeedCheckerLayout = R.layout.layout_loading_speed_checker;
}
