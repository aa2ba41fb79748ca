/*
 * Reads and writes the data and voice limit lists as JSON arrays in AppPrefs, mapping each element
 * through LimitJsonMapper. Loading never returns null. Bad or missing text gives an empty list,
 * and a failure partway keeps the limits parsed so far.
 */
package com.tm.limits;

import com.tm.monitoring.MonitorManager;
import com.tm.prefs.local.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

class LimitStorage
{
	private LimitJsonMapper serializer = new LimitJsonMapper();

	private JSONArray parseJsonArray(String config)
	{
		JSONArray json = new JSONArray();
		// Null or empty text skips parsing; unparsable text is reported and also gives an empty
		// array.
		if (config != null && config.length() > 0)
		{
			try
			{
				json = new JSONArray(config);
			}
			catch (JSONException e)
			{
				MonitorManager.reportException(e);
			}
		}
		return json;
	}

	List<DataLimit> loadDataLimits()
	{
		List<DataLimit> dataLimits = new ArrayList<>();

		final JSONArray json = parseJsonArray(AppPrefs.getLimitsData());
		try
		{
			dataLimits = new ArrayList<>();
			for (int i = 0; i < json.length(); i++)
			{
				// getJSONObject throws for an element that is not an object, ending the loop with
				// the limits read so far.
				dataLimits.add(serializer.parseDataLimit(json.getJSONObject(i)));
			}
		}
		catch (JSONException e)
		{
			MonitorManager.reportException(e);
		}
		return dataLimits;
	}

	void saveDataLimits(final List<DataLimit> dataLimits)
	{
		// A null or empty list writes nothing, so the previously stored array stays in AppPrefs.
		if (dataLimits != null && !dataLimits.isEmpty())
		{
			final JSONArray json = new JSONArray();
			for (final DataLimit limit : dataLimits)
			{
				json.put(serializer.toDataJson(limit));
			}
			AppPrefs.setLimitsData(json.toString());
		}
	}

	List<VoiceLimit> loadVoiceLimits()
	{
		List<VoiceLimit> voiceLimits= new ArrayList<>();

		final JSONArray json = parseJsonArray(AppPrefs.getLimitsVoice());
		try
		{
			voiceLimits = new ArrayList<>();
			for (int i = 0; i < json.length(); i++)
			{
				voiceLimits.add(serializer.parseVoiceLimit(json.getJSONObject(i)));
			}
		}
		catch (JSONException e)
		{
			MonitorManager.reportException(e);
		}
		return voiceLimits;
	}

	void saveVoiceLimits(final List<VoiceLimit> voiceLimits)
	{
		if (voiceLimits != null && !voiceLimits.isEmpty())
		{
			final JSONArray json = new JSONArray();
			for (final VoiceLimit limit : voiceLimits)
			{
				json.put(serializer.toVoiceJson(limit));
			}
			AppPrefs.setLimitsVoice(json.toString());
		}
	}
}
