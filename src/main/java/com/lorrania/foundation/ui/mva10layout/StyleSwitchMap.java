/*
 * Precomputes four int tables, two per enum, that turn a constant's ordinal into a small case
 * number, so a switch can run on that number instead of on the enum. Each table is sized from
 * values().length and filled through ordinal() at class initialization, so reordering constants
 * keeps the tables right. Any constant not assigned keeps the array default 0, as WHITE and DARK
 * do in both BackgroundStyle tables.
 */
package com.lorrania.foundation.ui.mva10layout;

/**
 * Ordinal lookup tables for switches over {@link BackgroundStyle} and {@link GradientStyle}.
 */
public final class StyleSwitchMap {
	/**
	 * Created in its own initializer, which runs before the static block that fills it, because
	 * static initializers run in textual order.
	 */
	public static final int[] $SwitchMap$com$vfg$foundation$ui$mva10layout$BackgroundStyle = new int[BackgroundStyle.values().length];
	/**
	 * Blank finals; each is assigned exactly once in the static block below.
	 */
	public static final int[] $SwitchMap$com$vfg$foundation$ui$mva10layout$BackgroundStyle$;
	public static final int[] $SwitchMap$com$vfg$foundation$ui$mva10layout$GradientStyle;
	public static final int[] $SwitchMap$com$vfg$foundation$ui$mva10layout$GradientStyle$;

	static {
		$SwitchMap$com$vfg$foundation$ui$mva10layout$BackgroundStyle[BackgroundStyle.TRANSPARENT.ordinal()] = 1;
		$SwitchMap$com$vfg$foundation$ui$mva10layout$BackgroundStyle$ = new int[BackgroundStyle.values().length];
		$SwitchMap$com$vfg$foundation$ui$mva10layout$BackgroundStyle$[BackgroundStyle.WHITE_WITH_SEPARATOR.ordinal()] = 1;
		$SwitchMap$com$vfg$foundation$ui$mva10layout$GradientStyle = new int[GradientStyle.values().length];
		GradientStyle redWaves = GradientStyle.RED_WAVES;
		$SwitchMap$com$vfg$foundation$ui$mva10layout$GradientStyle[redWaves.ordinal()] = 1;
		GradientStyle redGradient = GradientStyle.RED_GRADIENT;
		$SwitchMap$com$vfg$foundation$ui$mva10layout$GradientStyle[redGradient.ordinal()] = 2;
		GradientStyle errorRedWaves = GradientStyle.ERROR_RED_WAVES;
		$SwitchMap$com$vfg$foundation$ui$mva10layout$GradientStyle[errorRedWaves.ordinal()] = 3;
		GradientStyle errorRedGradient = GradientStyle.ERROR_RED_GRADIENT;
		$SwitchMap$com$vfg$foundation$ui$mva10layout$GradientStyle[errorRedGradient.ordinal()] = 4;
		GradientStyle custom = GradientStyle.CUSTOM;
		$SwitchMap$com$vfg$foundation$ui$mva10layout$GradientStyle[custom.ordinal()] = 5;
		$SwitchMap$com$vfg$foundation$ui$mva10layout$GradientStyle$ = new int[GradientStyle.values().length];
		$SwitchMap$com$vfg$foundation$ui$mva10layout$GradientStyle$[redGradient.ordinal()] = 1;
		// The second gradient table numbers the same constants differently: RED_WAVES (ordinal 0)
		// gets 2 here but 1 in the first table, and GREY_SOLID (ordinal 4) gets 5 here but 0
		// there, so the two tables are not interchangeable.
		$SwitchMap$com$vfg$foundation$ui$mva10layout$GradientStyle$[redWaves.ordinal()] = 2;
		$SwitchMap$com$vfg$foundation$ui$mva10layout$GradientStyle$[GradientStyle.WHITE_WAVES.ordinal()] = 3;
		$SwitchMap$com$vfg$foundation$ui$mva10layout$GradientStyle$[GradientStyle.GREY_GRADIENT.ordinal()] = 4;
		$SwitchMap$com$vfg$foundation$ui$mva10layout$GradientStyle$[GradientStyle.GREY_SOLID.ordinal()] = 5;
		$SwitchMap$com$vfg$foundation$ui$mva10layout$GradientStyle$[custom.ordinal()] = 6;
		$SwitchMap$com$vfg$foundation$ui$mva10layout$GradientStyle$[errorRedWaves.ordinal()] = 7;
		$SwitchMap$com$vfg$foundation$ui$mva10layout$GradientStyle$[errorRedGradient.ordinal()] = 8;
	}
}
