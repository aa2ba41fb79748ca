/*
 * Every logging method here discards its arguments and returns 0 or nothing. logError,
 * logExceptionForClass and logExceptionWithTag only build or pass on a tag before forwarding to
 * info or report, so they have no effect either.
 */
package com.tm.util;

/**
 * Logging is disabled: these methods log nothing.
 */
public final class ErrorLogger {

    public static int warn(String tag, Exception ex){
        return 0;
    }

    public static int debug(String tag, String message){
        return 0;
    }

    public static void report(String tag, Exception ex, String message){
    }

    public static int info(String tag, String message) {
        return 0;
    }

    public static int verbose(String tag, String message) {
		return 0;
	}

	public static int logError(Class clazz, Exception ex){
		return info(tagFor(clazz), ex.getMessage());
	}

	/**
	 * Builds the tag from the class's simple name after a fixed prefix, or returns "UNKNOWN" when
	 * no class is given.
	 */
	private static String tagFor(final Class clazz) {
		if (clazz != null) {
			return "NP.GLOBAL." + clazz.getSimpleName();
		} else {
			return "UNKNOWN";
		}
	}

	public static void logExceptionForClass(final Class clazz, final Exception exception){
        report(tagFor(clazz), exception, null);
	}

	public static void logExceptionWithTag(final String tag, final Exception exception) {
        report(tag, exception, null);
	}
}
