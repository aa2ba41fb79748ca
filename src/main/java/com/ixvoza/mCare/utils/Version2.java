/*
 * Holds a dotted numeric version string, checked at construction, and orders versions numerically
 * part by part, treating missing parts as zero so "1.2" equals "1.2.0". equals delegates to
 * compareTo, and hashCode drops trailing zero parts so that equal versions hash alike.
 */
package com.ixvoza.mCare.utils;

/**
* Implements version matching for comparison purposes only.
*/
public class Version2 implements Comparable<Version2> {

	private String version;

	public final String getVersion() {
		return this.version;
	}

	/**
	 * Construct an object from a version string
	 *
	 * @param version non-null version string
	 */
	public Version2(String version) {
		if (version == null) {
			throw new IllegalArgumentException("Version can not be null");
		}
		// Digits separated by single dots; "1..2", ".1" and "1.2-rc" are rejected.
		if (!version.matches("[0-9]+(\\.[0-9]+)*")) {
			throw new IllegalArgumentException("Invalid version format");
		}
		this.version = version;
	}

	@Override
	public int compareTo(Version2 that) {
		if (that == null) {
			return 1;
		}

		String[] thisParts = this.getVersion().split("\\.");
		String[] thatParts = that.getVersion().split("\\.");
		// Example: "1.10" vs "1.9.5" ties at 1, then 10 > 9 returns 1 before the third part is
		// read.
		int length = Math.max(thisParts.length, thatParts.length);
		for (int i = 0; i < length; i++) {
			int thisPart = i < thisParts.length ?
					Integer.parseInt(thisParts[i]) : 0;
			int thatPart = i < thatParts.length ?
					Integer.parseInt(thatParts[i]) : 0;

			if (thisPart < thatPart) {
				return -1;
			}
			if (thisPart > thatPart) {
				return 1;
			}
		}

		return 0;
	}

	@Override
	public boolean equals(Object that) {
		if (this == that) {
			return true;
		}
		if (that == null) {
			return false;
		}
		if (Version2.class != that.getClass()) {
			return false;
		}

		return this.compareTo((Version2) that) == 0;
	}

	@Override
	public int hashCode() {
		// Trailing zero parts are ignored and parts hash numerically, matching equals.
		String[] parts = this.getVersion().split("\\.");
		int end = parts.length;
		// Example: "1.2.0" stops at end 2 and hashes 31*32+2 = 994, the same as "1.2".
		while (end > 0 && Integer.parseInt(parts[end - 1]) == 0) {
			end--;
		}
		int hash = 1;
		for (int i = 0; i < end; i++) {
			hash = 31 * hash + Integer.parseInt(parts[i]);
		}
		return hash;
	}
}
