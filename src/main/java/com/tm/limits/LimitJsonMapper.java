/*
 * Converts limits to and from the JSON objects LimitStorage keeps, using short keys and writing
 * enum values as ordinals. The shared fields go through toBaseJson and fromBaseJson, and the data
 * and voice methods add their own keys. Reordering any of these enums changes what the stored
 * numbers mean.
 */
package com.tm.limits;

import com.tm.monitoring.MonitorManager;

import org.json.JSONException;
import org.json.JSONObject;

class LimitJsonMapper
{
	private JSONObject toBaseJson(Limit limit) throws JSONException
	{
		JSONObject json = new JSONObject();
		json.put("type", limit.getType().ordinal());
		json.put("loc", limit.getLocation().ordinal());
		json.put("bs", limit.getPeriod().ordinal());
		json.put("startts", limit.getStartTime());
		// Writes getNumberOfDays, which for any period other than NUMBER_OF_DAYS is derived from
		// the end time, for example 7 for a week.
		json.put("numday", limit.getNumberOfDays());
		json.put("id", limit.getId());
		json.put("warnperc", limit.getWarnPercent());
		json.put("warnreached", limit.isWarnReached() ? 1 : 0);
		json.put("limitreached", limit.isLimitReached() ? 1 : 0);
		json.put("subId", limit.getSubscriptionId());
		return json;
	}

	private Limit fromBaseJson(JSONObject json)
	{
		// The type key picks the subclass, defaulting to DATA; the parse methods cast the result,
		// so the stored type must match the method used.
		Limit.LimitType type = Limit.LimitType.values()[json.optInt("type", 0)];
		Limit limit = null;

		switch (type)
		{
			case DATA :
				limit = new DataLimit();
				break;
			case VOICE :
				limit = new VoiceLimit();
				break;
			default :
				break;
		}

		limit.setLocation(Limit.Location2.values()[json.optInt("loc",0)]);
		limit.setPeriod(Limit.Period.values()[json.optInt("bs",0)]);
		limit.setStartTime(json.optLong("startts", 0));
		limit.setNumberOfDays(json.optInt("numday"));
		limit.setId(json.optLong("id", 0));
		// No default is given, so a missing key yields 0, which like -1 keeps warnings off because
		// LimitManager requires a positive percentage.
		limit.setWarnPercent(json.optInt("warnperc"));
		limit.setWarnReached(json.optInt("warnreached",0) == 1);
		limit.setLimitReached(json.optInt("limitreached",0) == 1);
		limit.setSubscriptionId(json.optInt("subId", -1));
		return limit;
	}

	DataLimit parseDataLimit(JSONObject json)
	{
		DataLimit limit = (DataLimit) fromBaseJson(json);
		limit.setDirection(DataLimit.DataDirection.values()[json.optInt("dir",0)]);
		limit.setConnection(DataLimit.Connection.values()[json.optInt("con",0)]);
		// A missing lim becomes -1, the DataLimit default, whereas parseVoiceLimit defaults its
		// limit to 0.
		limit.setLimit(json.optLong("lim",-1));
		limit.setOffset(json.optLong("off", 0));
		return limit;
	}

	JSONObject toDataJson(final DataLimit limit)
	{
		JSONObject json = new JSONObject();
		try
		{
			json = toBaseJson(limit);
			json.put("dir", limit.getDirection().ordinal());
			json.put("con", limit.getConnection().ordinal());
			json.put("lim", limit.getLimit());
			json.put("off", limit.getOffset());
		}
		catch (JSONException e)
		{
			MonitorManager.reportException(e);
		}
		// On a JSONException after toBaseJson returns, the partly filled object is returned; if
		// toBaseJson itself throws, an empty object is returned.
		return json;
	}

	JSONObject toVoiceJson(final VoiceLimit limit)
	{
		JSONObject json = new JSONObject();
		try
		{
			json = toBaseJson(limit);
			json.put("dir", limit.getDirection().ordinal());
			json.put("limit", limit.getLimit());
			json.put("off", limit.getOffset());
			json.put("tf", limit.getCounter().getMinValue());
			json.put("tn", limit.getCounter().getStep());
		}
		catch (JSONException e)
		{
			MonitorManager.reportException(e);
		}
		return json;
	}

	VoiceLimit parseVoiceLimit(JSONObject json)
	{
		VoiceLimit limit = (VoiceLimit) fromBaseJson(json);
		limit.setDirection(VoiceLimit.CallDirection.values()[json.optInt("dir",0)]);
		limit.setLimit(json.optLong("limit",0));
		limit.setOffset(json.optLong("off", 0));
		limit.getCounter().setMinValue(json.optInt("tf",0));
		limit.getCounter().setStep(json.optInt("tn",0));
		return limit;
	}
}
