/*
 * Keeps one ReportSource per tag behind synchronized methods. The first message added for a tag
 * wins, and later ones with the same tag are ignored.
 */
package com.tm.util;

import androidx.annotation.Nullable;

import com.tm.monitoring.ReportSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageStore {

	private Map<String, ReportSource> messages = new HashMap<>();

	private void addIfAbsent(String tag, ReportSource message) {
		if (!messages.containsKey(tag)) {
			messages.put(tag, message);
		}
	}

	/**
	 * Find records by tag
	 *
	 * @param tag - tag
	 * @return builder of the stored message, or null
	 */
	@Nullable
	public synchronized ReportSource.ReportBuilder findRecord(final String tag) {
		if (messages.containsKey(tag)) {
			ReportSource source = messages.get(tag);
			return source.getBuilder();
        }
		return null;
	}

	/**
	 * Returns a new list, so callers can change it without touching the map.
	 */
	public synchronized List<ReportSource> getAllMessages() {
		return new ArrayList<>(messages.values());
	}

	public synchronized void add(final ReportSource message) {
		// Rejects a null message, a null tag or a null version with NullPointerException before
		// anything is stored.
		if (
			message == null ||
		    message.getTag() == null ||
			message.getVersion() == null
		){
			throw new NullPointerException("Supplied message must be non-null and provide non-null tag and header!");
		}
		// The tag is used as the key.
		addIfAbsent(message.getTag(), message);
	}

	/**
	 * Returns the stored source's version, or an empty string for an unknown tag.
	 */
	public synchronized String getHeaderValue(String tag) {
		if (messages.containsKey(tag)) {
			ReportSource source = messages.get(tag);
			return source.getVersion();
		} else {
			return "";
		}
	}
}
