package com.ixvoza.mCare.utils;

/**
 * Simple shared flag to track if something is pending
 */
public class PendingFlag {

	// has something pending
	private static boolean pending = false;
	// previous something is now satisfied but pending flag for processing hasn't been queried
	private static boolean deferred = false;

	/**
	 * Mark the flag as satisfied but "deferred" for later query
	 */
	public static void commitPending() {
		// Only a pending-to-satisfied change sets deferred. Committing with nothing pending leaves
		// deferred as it is.
		if (pending) {
			deferred = true;
		}
		pending = false;
	}

	/**
	 * Mark the flag as pending
	 */
	public static void markPending() {
		pending = true;
	}

	/**
	 * @return true if {@link DeepLinkManager} has a link to process or the flag is pending
	 */
	public static boolean isPending() {
		return DeepLinkManager.hasLinkToProcess() || pending;
	}

	/**
	 * Commits the pending flag, then consumes the processed or deferred flag
	 *
	 * @return true if {@link DeepLinkManager} reported a processed flag or the deferred flag was set
	 */
	public static boolean checkAndConsume() {
		// Committing first makes a flag still pending now count as satisfied. If DeepLinkManager
		// reports processed, deferred is not consumed and stays set for the next call.
		commitPending();
		return DeepLinkManager.consumeProcessedFlag(true) || consumeDeferred(true);
	}

	private static boolean consumeDeferred(boolean consume) {
		if (deferred) {
			if (consume) {
				deferred = false;
			}
			return true;
		} else {
			return false;
		}
	}
}
