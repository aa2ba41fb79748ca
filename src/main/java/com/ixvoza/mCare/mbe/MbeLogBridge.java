package com.ixvoza.mCare.mbe;

import com.ixvoza.mCare.utils.debug.AppLogger;
import com.ixvoza.mbe.sdk.Logger;

/**
 * Bridge between MBE SDK log system and mCare AppLogger.
 * Forwards log messages from MBE SDK to the app's logging system.
 */
public final class MbeLogBridge implements Logger.LogListener {

  /**
   * Called by the MBE SDK for every log line. All messages go to the MBE category whatever their
   * priority, so only the level changes.
   */
  @Override
  public void onLog(int priority, String message) {
    // priorities 3 to 7 map to debug, info, warning, error and fatal; anything else is verbose
    switch (priority) {
      case 3:
        AppLogger.logDebug(AppLogger.LogCategory.MBE, message);
        break;
      case 4:
        AppLogger.logInfo(AppLogger.LogCategory.MBE, message);
        break;
      case 5:
        AppLogger.logWarning(AppLogger.LogCategory.MBE, message);
        break;
      case 6:
        AppLogger.logError(AppLogger.LogCategory.MBE, message);
        break;
      case 7:
        AppLogger.logFatal(AppLogger.LogCategory.MBE, message);
        break;
      // Unmapped priorities, including values below 3 or above 7, are logged as verbose rather
      // than dropped.
      default:
        AppLogger.logVerbose(AppLogger.LogCategory.MBE, message);
        break;
    }
  }
}
