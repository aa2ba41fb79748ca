/*
 * A Runnable unit of speed-test work that can be told to stop.
 */
package com.tm.speedtest.tasks;

public abstract class SpeedTask implements Runnable {

	public abstract void cancel();

}
