/*
 * Loads a catalogue of tracking entries from a raw JSON resource and sends page views built from
 * them to Adobe Mobile analytics. Callers either name catalogue fields through (key, value) pairs,
 * in which case trackByPairs and trackByList pick the first entry whose fields match every pair
 * case-insensitively and copy it, or pass an entry directly to trackEntry. Both paths then fill
 * visitor fields from the Session, apply REPLACER and SET pairs to the entry, build a parameter
 * map with user identifiers and lifecycle data, let an optional callback edit the map, send it and
 * append the entry to a synchronized history. getPageName and getPageNameFor use the same matching
 * to return a page name without sending anything.
 */
package com.ixvoza.mCare.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.UserSession;
import com.ixvoza.mCare.model.Account;
import com.ixvoza.mCare.model.ServiceDetails;
import com.ixvoza.mCare.model.types.ServiceType;
import com.ixvoza.mCare.utils.ListUtils;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.ValidationUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;
import com.ixvoza.mCare.utils.json.JsonMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OmnitureTracker
{
	/**
	 * Catalogue read once in the constructor; it is null when the resource could not be read or
	 * parsed, and then every lookup logs an error and tracks nothing.
	 */
	private List<OmnitureEntry> omnitureEntries;
	/**
	 * Entries sent so far, oldest first; the list object itself is the lock, and every read and
	 * write of it happens inside synchronized on it.
	 */
	private List<OmnitureEntry> trackedEntries;
	/**
	 * Fixed placeholder-to-word pairs applied to page names returned by findPageName, built once
	 * in the constructor.
	 */
	private List<Pair<String, String>> replacements;

	public interface TrackingCallback
	{
		/**
		 * Called after the parameter map is complete and before it is sent, so any change made to
		 * params in place is what Adobe receives; entry already holds the session, replacer and
		 * setter values.
		 */
		void customize(Map<String, Object> params, OmnitureEntry entry);
	}

	/**
	 * The catalogue and replacement list are ready when the constructor returns; a failed load
	 * leaves omnitureEntries null instead of throwing.
	 */
	public OmnitureTracker(Application application)
	{
		omnitureEntries = loadEntries(application);
		trackedEntries = new ArrayList<>();
		replacements = buildReplacements();

		// Hands the application context to the Adobe SDK, which it needs before any track call in
		// this class.
		Config.setContext(application);
	}

	// Turns on the Adobe SDK debug logging
	public void enableLogging()
	{
		Config.setDebugLogging(true);
	}

	/**
	 * Case-insensitive equality in which a null or empty entry field never matches, so a filter on
	 * a field the entry leaves empty excludes that entry; for example "Home" against "HOME"
	 * matches, but null against "home" does not.
	 */
	private boolean matchesText(String value, String expected)
	{
		if (StringUtils.isNullOrEmpty(value))
		{
			return false;
		}

		return value.toLowerCase().compareTo(expected.toLowerCase()) == 0;
	}

	/**
	 * Builds the map sent to Adobe in a fixed order: entry fields, profile type, user identifiers,
	 * Adobe lifecycle data, then the entry's extra parameters, so later steps replace keys written
	 * by earlier ones.
	 */
	private Map<String, Object> buildTrackingParams(Activity activity, Session session, OmnitureEntry entry) throws Exception
	{
		HashMap<String, Object> params = new HashMap<String, Object>();

		// Only non-empty fields become parameters, so fields the entry leaves unset do not appear
		// as keys with empty values.
		putIfNotEmpty(params, TrackingKey.TrackState.getValue(), entry.getTrackState());
		putIfNotEmpty(params, TrackingKey.AppSection.getValue(), entry.getAppSection());
		putIfNotEmpty(params, TrackingKey.PageType.getValue(), entry.getPageType());
		putIfNotEmpty(params, TrackingKey.PageName.getValue(), entry.getPageName());
		putIfNotEmpty(params, TrackingKey.PageLevel2.getValue(), entry.getPageLevel2());
		putIfNotEmpty(params, TrackingKey.PageLevel3.getValue(), entry.getPageLevel3());
		putIfNotEmpty(params, TrackingKey.PageLevel4.getValue(), entry.getPageLevel4());
		putIfNotEmpty(params, TrackingKey.PageError.getValue(), entry.getPageError());
		putIfNotEmpty(params, TrackingKey.PageViewEvent.getValue(), entry.getPageViewEvent());
		putIfNotEmpty(params, TrackingKey.JourneyName.getValue(), entry.getJourneyName());
		putIfNotEmpty(params, TrackingKey.JourneyState.getValue(), entry.getJourneyState());
		putIfNotEmpty(params, TrackingKey.JourneyType.getValue(), entry.getJourneyType());
		putIfNotEmpty(params, TrackingKey.LoginContext.getValue(), entry.getLoginContext());
		putIfNotEmpty(params, TrackingKey.LoginType.getValue(), entry.getLoginType());
		putIfNotEmpty(params, TrackingKey.VisitorType.getValue(), entry.getVisitorType());
		putIfNotEmpty(params, TrackingKey.VisitorLoginStatus.getValue(), entry.getVisitorLoginStatus());
		putIfNotEmpty(params, TrackingKey.VisitorSubscriptionType.getValue(), entry.getVisitorSubscriptionType());
		putIfNotEmpty(params, TrackingKey.SearchResults.getValue(), entry.getSearchResults());
		putIfNotEmpty(params, TrackingKey.SearchQuery.getValue(), entry.getSearchQuery());
		putIfNotEmpty(params, TrackingKey.SearchEvent.getValue(), entry.getSearchEvent());
		putIfNotEmpty(params, TrackingKey.Extra.getValue(), entry.getExtra());

		// The profile type needs both a session and its settings; without them the key is simply
		// left out.
		if (session != null && session.getSettings() != null)
		{
			putIfNotEmpty(params, TrackingKey.ProfileType.getValue(), session.getSettings().getName());
		}

		// addUserParams writes into the same map and returns it, so reassigning params keeps the
		// one map instance.
		params = addUserParams(params, session, entry.getTrackState(), entry.getVisitorLoginStatus());

		// The Adobe SDK receives the map built so far as the context data for its lifecycle
		// collection.
		Config.collectLifecycleData(activity, params);

		// Extra parameters go in last, so a non-empty extra value replaces any earlier value
		// stored under the same key.
		for (Map.Entry<String, String> extraParameter : entry.getExtraParameters().entrySet())
		{
			putIfNotEmpty(params, extraParameter.getKey(), extraParameter.getValue());
		}

		return params;
	}

	/**
	 * Always adds the OS and market keys; login identifiers and the accessed service or account
	 * are added only for a session whose login status is set and is not "logged out".
	 */
	private HashMap<String, Object> addUserParams(HashMap<String, Object> params, Session session, String trackstate, String visitorLoginStatus)
	{
		params.put(TrackingKey.OSVersion.getValue(), "Android");
		params.put(TrackingKey.LocalMarket.getValue(), "PT");

		// The status test is an exact, case-sensitive comparison with "logged out", the same
		// string fillSessionFields writes for LOGGED_OUT sessions.
		if (session != null && visitorLoginStatus != null && !visitorLoginStatus.isEmpty() && (visitorLoginStatus.compareTo("logged out") != 0))
		{
			try
			{
				// A valid email username selects LoginEmail; otherwise LoginMsisdn is used when an
				// msisdn exists, so at most one of the two keys is written.
				String email = session.getAuthUsername();
				if (!StringUtils.isNullOrEmpty(email) && ValidationUtils.isValidEmailAddress(email))
				{
					params.put(TrackingKey.LoginEmail.getValue(), session.getLoginIdentifier());
				}
				else if (!StringUtils.isNullOrEmpty(session.getMsisdn()))
				{
					params.put(TrackingKey.LoginMsisdn.getValue(), session.getMsisdn2());
				}

				// PartyId needs a logged-in session with an msisdn and login details carrying a
				// non-empty party ID; any missing piece leaves the key out.
				if (session.isLoggedIn() && !StringUtils.isNullOrEmpty(session.getMsisdn()) && session.getLoginDetails() != null && !StringUtils.isNullOrEmpty(session.getLoginDetails().getPartyID()))
				{
					params.put(TrackingKey.PartyId.getValue(), session.getPartyId2());
				}

				if (session.isFavouriteNumber())
				{
					params.put(TrackingKey.FavoriteNumber.getValue(), session.getFavoriteNumber());
				}

				// In service switcher mode a fixed-service context writes AccessedFixedId, a
				// non-account context writes AccessedMsisdn plus the selected account's encrypted
				// identifier when an account is selected, and an account context writes nothing in
				// this branch.
				if (session.getLoginMode() != null && session.getLoginMode().equals(UserSession.LoginMode.SERVICE_SWITCHER))
				{
					if (session.isFixedServiceContext())
					{
						params.put(TrackingKey.AccessedFixedId.getValue(), session.getMsisdn2());
					}
					else if (!session.isAccountContext())
					{
						params.put(TrackingKey.AccessedMsisdn.getValue(), session.getMsisdn2());

						Account account = session.getSelectedAccount();
						if (account != null)
						{
							params.put(TrackingKey.AccessedAccount.getValue(), account.getEncryptedAccountIdentifier());
						}

					}
				}
				else if (!TextUtils.isEmpty(session.getMsisdn()))
				{
					// Outside service switcher mode the accessed msisdn is written whenever the
					// session has a non-empty msisdn.
					params.put(TrackingKey.AccessedMsisdn.getValue(), session.getMsisdn2());
				}

				// Runs after the switcher branch, so in an account context this value is the one
				// left under AccessedAccount.
				if (session.isAccountContext())
				{
					params.put(TrackingKey.AccessedAccount.getValue(), session.getMsisdn2());
				}
			}
			catch (Exception e)
			{
				// An exception stops the remaining identifier steps, but the OS, market and keys
				// already written stay in the map and the event is still sent.
				AppLogger.exception(AppLogger.LogCategory.ANALYTCS, "(1)Error encrypting", e);
			}
		}

		return params;
	}

	/**
	 * Overwrites the entry's visitor status, type, login context, login type and subscription type
	 * from the session, so catalogue values for those fields are replaced on every entry that goes
	 * through this method.
	 */
	private void fillSessionFields(Session session, OmnitureEntry entry)
	{
		// NEW counts as logged in; a status other than the three listed leaves the entry's own
		// value unchanged.
		switch (session.getLoginStatus())
		{
			case NEW:
			case LOGGED_IN:
				entry.setVisitorLoginStatus("logged in");
				break;
			case LOGGED_OUT:
				entry.setVisitorLoginStatus("logged out");
				break;
		}

		// The customer type is lowercased so it compares equal to catalogue values through
		// matchesText; an empty type falls back to "visitor".
		if (!StringUtils.isNullOrEmpty(session.getCustomerType()))
		{
			entry.setVisitorType(session.getCustomerType().toLowerCase());
		}
		else
		{
			entry.setVisitorType("visitor");
		}


		// Any state without mobile data, including no connection at all, is reported as "wifi".
		if (session.isMobileDataAvailable())
		{
			entry.setLoginContext("3g");
		}
		else
		{
			entry.setLoginContext("wifi");
		}

		// Login type is "e" for a valid email username and "m" for everything else, including an
		// empty username.
		String email = session.getAuthUsername();
		if (!StringUtils.isNullOrEmpty(email) && ValidationUtils.isValidEmailAddress(email))
		{
			entry.setLoginType("e");
		}
		else
		{
			entry.setLoginType("m");
		}

		// The checks run in order and the first true one wins: a prepaid session that is also
		// loyalty-identified gets "payg", and a fixed-service context wins over mobile broadband.
		if (session.getSettings() != null && session.getSettings().isPrepaid())
		{
			entry.setVisitorSubscriptionType("payg");
		}
		else if (session.isFixedServiceContext())
		{
			entry.setVisitorSubscriptionType("fixed");
		}
		else if (session.getSelectedService() != null && session.getSelectedService() instanceof ServiceDetails && ((ServiceDetails) session.getSelectedService()).getServiceTypeEnum() == ServiceType.MOBILE_BROADBAND)
		{
			entry.setVisitorSubscriptionType("broadband");
		}
		else if (session.isLoyaltyIdentified())
		{
			entry.setVisitorSubscriptionType("prepaid loyalty");
		}
		else
		{
			entry.setVisitorSubscriptionType("paym");
		}
	}

	/**
	 * Placeholders that catalogue page names may contain are turned into generic words; for
	 * example "<tariff name> details" becomes "tariff details".
	 */
	private List<Pair<String, String>> buildReplacements()
	{
		List<Pair<String, String>> replaceMap = new ArrayList<Pair<String, String>>();
		replaceMap.add(new Pair<>("<add-on>", "add-on"));
		replaceMap.add(new Pair<>("<promotion name>", "promotion"));
		replaceMap.add(new Pair<>("<supplementary service>", "supplementary service"));
		replaceMap.add(new Pair<>("<tariff name>", "tariff"));
		replaceMap.add(new Pair<>("<page_title>", "page"));
		replaceMap.add(new Pair<>("<menu_name>", "menu"));
		replaceMap.add(new Pair<>("<notification title>", "notification"));

		return replaceMap;
	}

	/**
	 * Reads the whole raw JSON resource, maps it to OmnitureKeys and returns its entries as a new
	 * list; any read, parse or null-content failure logs a numbered error and returns null.
	 */
	private List<OmnitureEntry> loadEntries(Context context)
	{
		String json;

		try (InputStream is = context.getResources().openRawResource(R.raw.omniture))
		{
			// The buffer is sized by available() and filled with one read call, so the resource
			// must be returned whole in that call.
			byte[] buffer = new byte[is.available()];
			if (is.read(buffer) == 0)
			{
				// An empty resource gives a zero-length buffer, read returns 0, and the method
				// reports the file as empty.
				throw new Exception("Empty json file");
			}
			// Bytes are decoded with the platform default charset.
			json = new String(buffer);
		}
		catch (Exception e)
		{
			AppLogger.error(AppLogger.LogCategory.ANALYTCS, "(1)Could not build list of omniture entries");
			return null;
		}

		OmnitureKeys omnitureKeys;

		try
		{
			omnitureKeys = JsonMapper.getInstance().fromJson(json, OmnitureKeys.class);
		}
		catch (IOException e)
		{
			AppLogger.error(AppLogger.LogCategory.ANALYTCS, "(2)Could not build list of omniture entries");
			return null;
		}

		// A document that parses but has no entry array is treated as a load failure.
		if (omnitureKeys == null || omnitureKeys.getOmnitureKeys() == null)
		{
			AppLogger.error(AppLogger.LogCategory.ANALYTCS, "(3)Could not build list of omniture entries");
			return null;
		}

		// Entries are copied into a new ArrayList, so later changes to this list do not touch the
		// parsed OmnitureKeys object.
		List<OmnitureEntry> omnitureEntries = new ArrayList<>();
		for (OmnitureEntry entry : omnitureKeys.getOmnitureKeys())
		{
			omnitureEntries.add(entry);
		}

		return omnitureEntries;
	}

	/**
	 * Returns the page name of the first catalogue entry that matches every filter, after
	 * placeholder and REPLACER substitution, or null when the catalogue is missing, no filters are
	 * given, nothing matches or an exception is caught.
	 */
	private String findPageName(List<Pair<OmnitureEntry.OmnitureKey, String>> omnitureKeysWithValue)
	{
		try
		{
			if (omnitureEntries == null)
			{
				AppLogger.error(AppLogger.LogCategory.ANALYTCS, "(-1)Could not build list of omniture entries - track failed");
				throw new Exception("(-1)Could not build list of omniture entries - track failed");
			}

			// With no filters every entry would match, so the method returns null instead of the
			// first entry's name.
			if (ListUtils.isEmpty(omnitureKeysWithValue))
			{
				AppLogger.debug(AppLogger.LogCategory.ANALYTCS, "Omniture entries not supplied. Returning null...");
				return null;
			}

			// Catalogue order decides the result: when several entries match, the earliest one
			// wins.
			for (OmnitureEntry entry : omnitureEntries)
			{
				boolean isEntryAvaliable = true;
				for (Pair<OmnitureEntry.OmnitureKey, String> filter : omnitureKeysWithValue)
				{
					// Each filter checks only the field its key names, and a key with no branch
					// here, such as REPLACER or SET, does not exclude any entry.
					if (    filter.first == OmnitureEntry.OmnitureKey.TRACK_STATE && !matchesText(entry.getTrackState(), filter.second))
					{
						isEntryAvaliable = false;
						break;
					}

					if ( filter.first == OmnitureEntry.OmnitureKey.APP_SECTION && !matchesText(entry.getAppSection(),filter.second))
					{
						isEntryAvaliable = false;
						break;
					}

					if ( filter.first == OmnitureEntry.OmnitureKey.PAGE_TYPE && !matchesText(entry.getPageType(),filter.second))
					{
						isEntryAvaliable = false;
						break;
					}

					if ( filter.first == OmnitureEntry.OmnitureKey.PAGE_NAME && !matchesText(entry.getPageName(),filter.second))
					{
						isEntryAvaliable = false;
						break;
					}

					if ( filter.first == OmnitureEntry.OmnitureKey.PAGE_LEVEL_2 && !matchesText(entry.getPageLevel2(),filter.second))
					{
						isEntryAvaliable = false;
						break;
					}

					if ( filter.first == OmnitureEntry.OmnitureKey.PAGE_LEVEL_3 && !matchesText(entry.getPageLevel3(),filter.second))
					{
						isEntryAvaliable = false;
						break;
					}

					if ( filter.first == OmnitureEntry.OmnitureKey.PAGE_LEVEL_4 && !matchesText(entry.getPageLevel4(),filter.second))
					{
						isEntryAvaliable = false;
						break;
					}

					if ( filter.first == OmnitureEntry.OmnitureKey.PAGE_ERROR && !matchesText(entry.getPageError(),filter.second))
					{
						isEntryAvaliable = false;
						break;
					}

					if ( filter.first == OmnitureEntry.OmnitureKey.PAGE_VIEW_EVENT && !matchesText(entry.getPageViewEvent(),filter.second))
					{
						isEntryAvaliable = false;
						break;
					}

					if ( filter.first == OmnitureEntry.OmnitureKey.JOURNEY_NAME && !matchesText(entry.getJourneyName(),filter.second))
					{
						isEntryAvaliable = false;
						break;
					}

					if ( filter.first == OmnitureEntry.OmnitureKey.JOURNEY_STATE && !matchesText(entry.getJourneyState(),filter.second))
					{
						isEntryAvaliable = false;
						break;
					}

					if ( filter.first == OmnitureEntry.OmnitureKey.JOURNEY_TYPE && !matchesText(entry.getJourneyType(),filter.second))
					{
						isEntryAvaliable = false;
						break;
					}

					if ( filter.first == OmnitureEntry.OmnitureKey.LOGIN_CONTEXT && !matchesText(entry.getLoginContext(),filter.second))
					{
						isEntryAvaliable = false;
						break;
					}

					if ( filter.first == OmnitureEntry.OmnitureKey.LOGIN_TYPE && !matchesText(entry.getLoginType(),filter.second))
					{
						isEntryAvaliable = false;
						break;
					}

					if ( filter.first == OmnitureEntry.OmnitureKey.VISITOR_TYPE && !matchesText(entry.getVisitorType(),filter.second))
					{
						isEntryAvaliable = false;
						break;
					}

					if ( filter.first == OmnitureEntry.OmnitureKey.VISITOR_LOGIN_STATUS && !matchesText(entry.getVisitorLoginStatus(),filter.second))
					{
						isEntryAvaliable = false;
						break;
					}

					if ( filter.first == OmnitureEntry.OmnitureKey.VISITOR_SUBSCRIPTION_TYPE && !matchesText(entry.getVisitorSubscriptionType(),filter.second))
					{
						isEntryAvaliable = false;
						break;
					}

					if ( filter.first == OmnitureEntry.OmnitureKey.SEARCH_RESULTS && !matchesText(entry.getSearchResults(),filter.second))
					{
						isEntryAvaliable = false;
						break;
					}

					if ( filter.first == OmnitureEntry.OmnitureKey.SEARCH_QUERY && !matchesText(entry.getSearchQuery(),filter.second))
					{
						isEntryAvaliable = false;
						break;
					}

					if ( filter.first == OmnitureEntry.OmnitureKey.SEARCH_EVENT && !matchesText(entry.getSearchEvent(),filter.second))
					{
						isEntryAvaliable = false;
						break;
					}

					if ( filter.first == OmnitureEntry.OmnitureKey.EXTRA && !matchesText(entry.getExtra(),filter.second))
					{
						isEntryAvaliable = false;
						break;
					}
				}

				// A matching entry with an empty page name is returned as is, with no replacement
				// applied.
				if (isEntryAvaliable)
				{
					String result = entry.getPageName();

					if (!TextUtils.isEmpty(result))
					{
						result = applyReplacements(result, omnitureKeysWithValue);
					}

					return result;
				}
			}
		}
		catch (Exception e)
		{
			AppLogger.exception(AppLogger.LogCategory.ANALYTCS, "Omniture failed", e);
		}

		AppLogger.warn(AppLogger.LogCategory.ANALYTCS, "Could not find omniture entry page name");
		return null;
	}

	/**
	 * Fills, edits, sends and records the given entry; it writes into that same object, so callers
	 * passing a catalogue entry would change the catalogue itself.
	 */
	private void sendEntry(Activity activity, Session session, OmnitureEntry entry, final List<Pair<OmnitureEntry.OmnitureKey, String>> omnitureKeysWithValue, TrackingCallback callback)
	{
		Map<String, Object> params;

		try
		{
			// For these pre-login and onboarding track states only the visitor type is set to
			// "visitor", and the session is not used to fill the other visitor fields.
			if (entry != null && entry.getTrackState().equalsIgnoreCase("login - 3g disabled - credentials") || entry.getTrackState().equalsIgnoreCase("login - 3g disabled") ||
			    entry.getTrackState().equalsIgnoreCase("terms and conditions") || entry.getTrackState().equalsIgnoreCase("splash") ||
			    entry.getTrackState().equalsIgnoreCase("splash - first access android m") || entry.getTrackState().equalsIgnoreCase("login - 3g disabled - request turnon") ||
			    entry.getTrackState().equalsIgnoreCase("walkthrough - start") || entry.getTrackState().equalsIgnoreCase("walkthrough - opt-in notifications") ||
			    entry.getTrackState().equalsIgnoreCase("walkthrough - opt-out notifications"))
			{
				entry.setVisitorType("visitor");
			}
			else
			{
				// Session-derived values are written before replacers and setters run, so a SET
				// pair can still override any of them.
				fillSessionFields(session, entry);
			}

			// Replacers run before setters, so a value given through SET is stored as written and
			// is not rewritten by a REPLACER.
			applyReplacers(omnitureKeysWithValue, entry);
			applySetters(omnitureKeysWithValue, entry);

			params = buildTrackingParams(activity, session, entry);

			if (callback != null)
			{
				callback.customize(params, entry);
			}

			// The entry is recorded only after sendToAdobe returns without an exception; it is
			// recorded even when sendToAdobe skips sending for lack of a section or state.
			sendToAdobe(activity, params);

			synchronized (trackedEntries)
			{
				trackedEntries.add(entry);
			}

			// The parameters are written to the info log in a JSON-like form, quoting each key and
			// value by string concatenation; the string is only logged.
			StringBuilder stringBuilder = new StringBuilder();

			stringBuilder.append("{");

			Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();

			while(iterator.hasNext())
			{
				Map.Entry<String, Object> paramentry = iterator.next();
				stringBuilder.append("\"" + paramentry.getKey() + "\":");

				stringBuilder.append("\"" + paramentry.getValue() + "\"");

				if (iterator.hasNext())
				{
					stringBuilder.append(",");
				}
			}

			stringBuilder.append("}");

			AppLogger.info(AppLogger.LogCategory.ANALYTCS, stringBuilder.toString());
		}
		catch (Exception e)
		{
			AppLogger.exception(AppLogger.LogCategory.ANALYTCS, "Omniture failed", e);
		}
	}

	/**
	 * Finds the first catalogue entry matching all filters, copies it and passes the copy to
	 * trackEntry; a missing catalogue, no match or an exception is only logged.
	 */
	private void trackMatchingEntry(Activity activity, Session session, List<Pair<OmnitureEntry.OmnitureKey, String>> omnitureKeysWithValue, TrackingCallback callback)
	{
		try
		{
			if (omnitureEntries == null)
			{
				AppLogger.error(AppLogger.LogCategory.ANALYTCS, "(-1)Could not build list of omniture entries - track failed");
				throw new Exception("(-1)Could not build list of omniture entries - track failed");
			}

			// An empty filter list is a no-op rather than tracking the first catalogue entry.
			if (ListUtils.isEmpty(omnitureKeysWithValue))
			{
				AppLogger.info(AppLogger.LogCategory.ANALYTCS, "No Omniure entries supplied. Doing nothing...");
				return;
			}

			OmnitureEntry entryFound = null;

			for (OmnitureEntry entry : omnitureEntries)
			{
				boolean isEntryAvaliable = true;
				for (Pair<OmnitureEntry.OmnitureKey, String> filter : omnitureKeysWithValue)
				{
					if ( filter.first == OmnitureEntry.OmnitureKey.TRACK_STATE && !matchesText(entry.getTrackState(),filter.second))
					{
						isEntryAvaliable = false;
						break;
					}

					if ( filter.first == OmnitureEntry.OmnitureKey.APP_SECTION && !matchesText(entry.getAppSection(),filter.second))
					{
						isEntryAvaliable = false;
						break;
					}

					if ( filter.first == OmnitureEntry.OmnitureKey.PAGE_TYPE && !matchesText(entry.getPageType(),filter.second))
					{
						isEntryAvaliable = false;
						break;
					}

					if ( filter.first == OmnitureEntry.OmnitureKey.PAGE_NAME && !matchesText(entry.getPageName(),filter.second))
					{
						isEntryAvaliable = false;
						break;
					}

					if ( filter.first == OmnitureEntry.OmnitureKey.PAGE_LEVEL_2 && !matchesText(entry.getPageLevel2(),filter.second))
					{
						isEntryAvaliable = false;
						break;
					}

					if ( filter.first == OmnitureEntry.OmnitureKey.PAGE_LEVEL_3 && !matchesText(entry.getPageLevel3(),filter.second))
					{
						isEntryAvaliable = false;
						break;
					}

					if ( filter.first == OmnitureEntry.OmnitureKey.PAGE_LEVEL_4 && !matchesText(entry.getPageLevel4(),filter.second))
					{
						isEntryAvaliable = false;
						break;
					}

					if ( filter.first == OmnitureEntry.OmnitureKey.PAGE_ERROR && !matchesText(entry.getPageError(),filter.second))
					{
						isEntryAvaliable = false;
						break;
					}

					if ( filter.first == OmnitureEntry.OmnitureKey.PAGE_VIEW_EVENT && !matchesText(entry.getPageViewEvent(),filter.second))
					{
						isEntryAvaliable = false;
						break;
					}

					if ( filter.first == OmnitureEntry.OmnitureKey.JOURNEY_NAME && !matchesText(entry.getJourneyName(),filter.second))
					{
						isEntryAvaliable = false;
						break;
					}

					if ( filter.first == OmnitureEntry.OmnitureKey.JOURNEY_STATE && !matchesText(entry.getJourneyState(),filter.second))
					{
						isEntryAvaliable = false;
						break;
					}

					if ( filter.first == OmnitureEntry.OmnitureKey.JOURNEY_TYPE && !matchesText(entry.getJourneyType(),filter.second))
					{
						isEntryAvaliable = false;
						break;
					}

					if ( filter.first == OmnitureEntry.OmnitureKey.LOGIN_CONTEXT && !matchesText(entry.getLoginContext(),filter.second))
					{
						isEntryAvaliable = false;
						break;
					}

					if ( filter.first == OmnitureEntry.OmnitureKey.LOGIN_TYPE && !matchesText(entry.getLoginType(),filter.second))
					{
						isEntryAvaliable = false;
						break;
					}

					if ( filter.first == OmnitureEntry.OmnitureKey.VISITOR_TYPE && !matchesText(entry.getVisitorType(),filter.second))
					{
						isEntryAvaliable = false;
						break;
					}

					if ( filter.first == OmnitureEntry.OmnitureKey.VISITOR_LOGIN_STATUS && !matchesText(entry.getVisitorLoginStatus(),filter.second))
					{
						isEntryAvaliable = false;
						break;
					}

					if ( filter.first == OmnitureEntry.OmnitureKey.VISITOR_SUBSCRIPTION_TYPE && !matchesText(entry.getVisitorSubscriptionType(),filter.second))
					{
						isEntryAvaliable = false;
						break;
					}

					if ( filter.first == OmnitureEntry.OmnitureKey.SEARCH_RESULTS && !matchesText(entry.getSearchResults(),filter.second))
					{
						isEntryAvaliable = false;
						break;
					}

					if ( filter.first == OmnitureEntry.OmnitureKey.SEARCH_QUERY && !matchesText(entry.getSearchQuery(),filter.second))
					{
						isEntryAvaliable = false;
						break;
					}

					if ( filter.first == OmnitureEntry.OmnitureKey.SEARCH_EVENT && !matchesText(entry.getSearchEvent(),filter.second))
					{
						isEntryAvaliable = false;
						break;
					}

					if ( filter.first == OmnitureEntry.OmnitureKey.EXTRA && !matchesText(entry.getExtra(),filter.second))
					{
						isEntryAvaliable = false;
						break;
					}
				}

				if (isEntryAvaliable)
				{
					// The match is copied because sendEntry writes session values, replacements
					// and setters into the entry it receives, and the catalogue entry must stay as
					// loaded.
					entryFound = entry.copy();
					break;
				}
			}

			// When nothing matches, every filter key and value is logged in one line, for example
			// "Enum: TRACK_STATE ; Value: home || ".
			if (entryFound == null)
			{
				StringBuilder stringBuilder = new StringBuilder();

				for (Pair<OmnitureEntry.OmnitureKey, String> filter : omnitureKeysWithValue)
				{
					stringBuilder.append("Enum: "+filter.first + " ; Value: "+ filter.second + " || ");
				}

				AppLogger.error(AppLogger.LogCategory.ANALYTCS, "(-1)Could not found entry "+stringBuilder.toString()+" - track failed");

				return;
			}

			trackEntry(activity, session, entryFound, omnitureKeysWithValue, callback);
		}
		catch (Exception e)
		{
			AppLogger.exception(AppLogger.LogCategory.ANALYTCS, "Omniture failed", e);
		}
	}

	/**
	 * Applies the fixed placeholder pairs, then every REPLACER filter, in that order; for example
	 * "<tariff name> details" with the replacer "details§info" becomes "tariff details" and then
	 * "tariff info".
	 */
	private String applyReplacements(String text, List<Pair<OmnitureEntry.OmnitureKey, String>> omnitureKeysWithValue)
	{
		if (!ListUtils.isEmpty(replacements))
		{
			for (Pair<String, String> line : replacements)
			{
				if (text.contains(line.first))
				{
					// replaceAll treats the first part as a regular expression and the second as a
					// replacement pattern, so characters such as "." or "$" act as regex syntax.
					text = text.replaceAll(line.first, line.second);
				}
			}
		}

		for (Pair<OmnitureEntry.OmnitureKey, String> filter : omnitureKeysWithValue)
		{
			if (filter.first == OmnitureEntry.OmnitureKey.REPLACER)
			{
				// replacer values have the form "<search>§<replacement>"
				final String[] replacerParts = filter.second.split("\\§", -1);
				if (replacerParts.length == 2)
				{
					if (text.contains(replacerParts[0]))
					{
						text = text.replaceAll(replacerParts[0], replacerParts[1]);
					}
				}
			}
		}

		return text;
	}

	/**
	 * Applies each REPLACER pair to every non-empty text field of the entry, in filter order, so a
	 * later pair sees the output of an earlier one.
	 */
	private void applyReplacers(List<Pair<OmnitureEntry.OmnitureKey, String>> omnitureKeysWithValue, OmnitureEntry entry)
	{
		// A null filter list leaves the entry unchanged; trackEntry callers may pass null.
		if (omnitureKeysWithValue == null) return;

		for (Pair<OmnitureEntry.OmnitureKey, String> filter : omnitureKeysWithValue)
		{
			if (filter.first == OmnitureEntry.OmnitureKey.REPLACER)
			{
				// Same "search§replacement" split and regex rules as in applyReplacements.
				final String[] replacerParts = filter.second.split("\\§", -1);
				if (replacerParts.length == 2)
				{
					if (!StringUtils.isNullOrEmpty(entry.getTrackState()) && entry.getTrackState().contains(replacerParts[0]))
					{
						entry.setTrackState(entry.getTrackState().replaceAll(replacerParts[0], replacerParts[1]));
					}

					if (!StringUtils.isNullOrEmpty(entry.getAppSection()) && entry.getAppSection().contains(replacerParts[0]))
					{
						entry.setAppSection(entry.getAppSection().replaceAll(replacerParts[0], replacerParts[1]));
					}

					if (!StringUtils.isNullOrEmpty(entry.getPageType()) && entry.getPageType().contains(replacerParts[0]))
					{
						entry.setPageType(entry.getPageType().replaceAll(replacerParts[0], replacerParts[1]));
					}

					if (!StringUtils.isNullOrEmpty(entry.getPageName()) && entry.getPageName().contains(replacerParts[0]))
					{
						entry.setPageName(entry.getPageName().replaceAll(replacerParts[0], replacerParts[1]));
					}

					if (!StringUtils.isNullOrEmpty(entry.getPageLevel2()) && entry.getPageLevel2().contains(replacerParts[0]))
					{
						entry.setPageLevel2(entry.getPageLevel2().replaceAll(replacerParts[0], replacerParts[1]));
					}

					if (!StringUtils.isNullOrEmpty(entry.getPageLevel3()) && entry.getPageLevel3().contains(replacerParts[0]))
					{
						entry.setPageLevel3(entry.getPageLevel3().replaceAll(replacerParts[0], replacerParts[1]));
					}

					if (!StringUtils.isNullOrEmpty(entry.getPageLevel4()) && entry.getPageLevel4().contains(replacerParts[0]))
					{
						entry.setPageLevel4(entry.getPageLevel4().replaceAll(replacerParts[0], replacerParts[1]));
					}

					if (!StringUtils.isNullOrEmpty(entry.getPageError()) && entry.getPageError().contains(replacerParts[0]))
					{
						entry.setPageError(entry.getPageError().replaceAll(replacerParts[0], replacerParts[1]));
					}

					if (!StringUtils.isNullOrEmpty(entry.getPageViewEvent()) && entry.getPageViewEvent().contains(replacerParts[0]))
					{
						entry.setPageViewEvent(entry.getPageViewEvent().replaceAll(replacerParts[0], replacerParts[1]));
					}

					if (!StringUtils.isNullOrEmpty(entry.getJourneyName()) && entry.getJourneyName().contains(replacerParts[0]))
					{
						entry.setJourneyName(entry.getJourneyName().replaceAll(replacerParts[0], replacerParts[1]));
					}

					if (!StringUtils.isNullOrEmpty(entry.getJourneyState()) && entry.getJourneyState().contains(replacerParts[0]))
					{
						entry.setJourneyState(entry.getJourneyState().replaceAll(replacerParts[0], replacerParts[1]));
					}

					if (!StringUtils.isNullOrEmpty(entry.getJourneyType()) && entry.getJourneyType().contains(replacerParts[0]))
					{
						entry.setJourneyType(entry.getJourneyType().replaceAll(replacerParts[0], replacerParts[1]));
					}

					if (!StringUtils.isNullOrEmpty(entry.getLoginContext()) && entry.getLoginContext().contains(replacerParts[0]))
					{
						entry.setLoginContext(entry.getLoginContext().replaceAll(replacerParts[0], replacerParts[1]));
					}

					if (!StringUtils.isNullOrEmpty(entry.getLoginType()) && entry.getLoginType().contains(replacerParts[0]))
					{
						entry.setLoginType(entry.getLoginType().replaceAll(replacerParts[0], replacerParts[1]));
					}

					if (!StringUtils.isNullOrEmpty(entry.getVisitorType()) && entry.getVisitorType().contains(replacerParts[0]))
					{
						entry.setVisitorType(entry.getVisitorType().replaceAll(replacerParts[0], replacerParts[1]));
					}

					if (!StringUtils.isNullOrEmpty(entry.getVisitorLoginStatus()) && entry.getVisitorLoginStatus().contains(replacerParts[0]))
					{
						entry.setVisitorLoginStatus(entry.getVisitorLoginStatus().replaceAll(replacerParts[0], replacerParts[1]));
					}

					if (!StringUtils.isNullOrEmpty(entry.getVisitorSubscriptionType()) && entry.getVisitorSubscriptionType().contains(replacerParts[0]))
					{
						entry.setVisitorSubscriptionType(entry.getVisitorSubscriptionType().replaceAll(replacerParts[0], replacerParts[1]));
					}

					if (!StringUtils.isNullOrEmpty(entry.getSearchResults()) && entry.getSearchResults().contains(replacerParts[0]))
					{
						entry.setSearchResults(entry.getSearchResults().replaceAll(replacerParts[0], replacerParts[1]));
					}

					if (!StringUtils.isNullOrEmpty(entry.getSearchQuery()) && entry.getSearchQuery().contains(replacerParts[0]))
					{
						entry.setSearchQuery(entry.getSearchQuery().replaceAll(replacerParts[0], replacerParts[1]));
					}

					if (!StringUtils.isNullOrEmpty(entry.getSearchEvent()) && entry.getSearchEvent().contains(replacerParts[0]))
					{
						entry.setSearchEvent(entry.getSearchEvent().replaceAll(replacerParts[0], replacerParts[1]));
					}

					if (!StringUtils.isNullOrEmpty(entry.getExtra()) && entry.getExtra().contains(replacerParts[0]))
					{
						entry.setExtra(entry.getExtra().replaceAll(replacerParts[0], replacerParts[1]));
					}
				}
			}
		}
	}

	/**
	 * Null and empty values are both skipped, so an empty value never replaces an existing key.
	 */
	private void putIfNotEmpty(Map<String, Object> params, String key, String value)
	{
		if (!StringUtils.isNullOrEmpty(value))
		{
			params.put(key, value);
		}
	}

	/**
	 * Sets entry fields from SET pairs whose key part equals a TrackingKey value ignoring case; a
	 * later SET for the same key overwrites an earlier one, and a key matching no TrackingKey
	 * changes nothing.
	 */
	private void applySetters(List<Pair<OmnitureEntry.OmnitureKey, String>> omnitureKeysWithValue, OmnitureEntry entry)
	{
		if (omnitureKeysWithValue == null) return;

		for (Pair<OmnitureEntry.OmnitureKey, String> filter : omnitureKeysWithValue)
		{
			if (filter.first == OmnitureEntry.OmnitureKey.SET)
			{
				// setter values have the form "<tracking key>|<value>"
				final String[] replacerParts = filter.second.split("\\|", -1);
				if (replacerParts.length == 2)
				{
					if (replacerParts[0].equalsIgnoreCase(TrackingKey.TrackState.getValue()))
					{
						entry.setTrackState(replacerParts[1]);
					}
					if (replacerParts[0].equalsIgnoreCase(TrackingKey.AppSection.getValue()))
					{
						entry.setAppSection(replacerParts[1]);
					}
					if (replacerParts[0].equalsIgnoreCase(TrackingKey.PageType.getValue()))
					{
						entry.setPageType(replacerParts[1]);
					}
					if (replacerParts[0].equalsIgnoreCase(TrackingKey.PageName.getValue()))
					{
						entry.setPageName(replacerParts[1]);
					}
					if (replacerParts[0].equalsIgnoreCase(TrackingKey.PageLevel2.getValue()))
					{
						entry.setPageLevel2(replacerParts[1]);
					}
					if (replacerParts[0].equalsIgnoreCase(TrackingKey.PageLevel3.getValue()))
					{
						entry.setPageLevel3(replacerParts[1]);
					}
					if (replacerParts[0].equalsIgnoreCase(TrackingKey.PageLevel4.getValue()))
					{
						entry.setPageLevel4(replacerParts[1]);
					}
					if (replacerParts[0].equalsIgnoreCase(TrackingKey.PageError.getValue()))
					{
						entry.setPageError(replacerParts[1]);
					}
					if (replacerParts[0].equalsIgnoreCase(TrackingKey.PageViewEvent.getValue()))
					{
						entry.setPageViewEvent(replacerParts[1]);
					}
					if (replacerParts[0].equalsIgnoreCase(TrackingKey.JourneyName.getValue()))
					{
						entry.setJourneyName(replacerParts[1]);
					}
					if (replacerParts[0].equalsIgnoreCase(TrackingKey.JourneyState.getValue()))
					{
						entry.setJourneyState(replacerParts[1]);
					}
					if (replacerParts[0].equalsIgnoreCase(TrackingKey.JourneyType.getValue()))
					{
						entry.setJourneyType(replacerParts[1]);
					}
					if (replacerParts[0].equalsIgnoreCase(TrackingKey.LoginContext.getValue()))
					{
						entry.setLoginContext(replacerParts[1]);
					}
					if (replacerParts[0].equalsIgnoreCase(TrackingKey.LoginType.getValue()))
					{
						entry.setLoginType(replacerParts[1]);
					}
					if (replacerParts[0].equalsIgnoreCase(TrackingKey.VisitorType.getValue()))
					{
						entry.setVisitorType(replacerParts[1]);
					}
					if (replacerParts[0].equalsIgnoreCase(TrackingKey.VisitorLoginStatus.getValue()))
					{
						entry.setVisitorLoginStatus(replacerParts[1]);
					}
					if (replacerParts[0].equalsIgnoreCase(TrackingKey.VisitorSubscriptionType.getValue()))
					{
						entry.setVisitorSubscriptionType(replacerParts[1]);
					}
					if (replacerParts[0].equalsIgnoreCase(TrackingKey.SearchResults.getValue()))
					{
						entry.setSearchResults(replacerParts[1]);
					}
					if (replacerParts[0].equalsIgnoreCase(TrackingKey.SearchQuery.getValue()))
					{
						entry.setSearchQuery(replacerParts[1]);
					}
					if (replacerParts[0].equalsIgnoreCase(TrackingKey.SearchEvent.getValue()))
					{
						entry.setSearchEvent(replacerParts[1]);
					}
					if (replacerParts[0].equalsIgnoreCase(TrackingKey.Extra.getValue()))
					{
						entry.setExtra(replacerParts[1]);
					}
				}
			}
		}
	}

	/**
	 * Sends nothing unless both app section and track state are non-empty; otherwise it makes the
	 * page-view action call, preceded by a journey action for start or finish events, and then the
	 * state call with the same parameters.
	 */
	private void sendToAdobe(Activity activity, Map<String, Object> parameters)
	{
		// The casts assume the callback left String values under these three keys.
		final String appSection = (String) parameters.get(TrackingKey.AppSection.getValue());
		final String trackState = (String) parameters.get(TrackingKey.TrackState.getValue());
		final String journeyState = (String) parameters.get(TrackingKey.JourneyState.getValue());

		if (appSection != null && appSection.length() > 0 && trackState != null && trackState.length() > 0)
		{
			// Journey state is compared case-insensitively; for example "JourneyStartEvent" leads
			// to three calls: the journey action, the page-view action and the state, while any
			// other journey state adds no extra call.
			if(!StringUtils.isNullOrEmpty(journeyState))
			{
				if(journeyState.toLowerCase().compareTo("journeystartevent")==0)
				{
					Analytics.trackAction("JourneyStartEvent", parameters);
				}
				else if(journeyState.toLowerCase().compareTo("journeyfinishevent")==0)
				{
					Analytics.trackAction("JourneyFinishEvent", parameters);
				}
			}

			// The page-view action is named by TrackingKey.PageViewEvent's value and is sent for
			// every tracked state, before trackState.
			Analytics.trackAction(TrackingKey.PageViewEvent.getValue(), parameters);
			Analytics.trackState(trackState, parameters);
		}
	}

	/**
	 * Empties the history that findLastEntryExcluding and getTrackedEntries read from.
	 */
	public void clearTrackedEntries()
	{
		synchronized (trackedEntries)
		{
			trackedEntries.clear();
		}
	}

	/**
	 * Returns the most recently sent entry whose track state is not in ignoreTrackState, compared
	 * ignoring case; a null list returns the newest entry, and an empty history or all entries
	 * ignored returns null.
	 */
	public OmnitureEntry findLastEntryExcluding(String[] ignoreTrackState)
	{
		synchronized (trackedEntries)
		{
			// Walks from the end because entries are appended in send order, so the first one kept
			// is the newest.
			for (int i = trackedEntries.size() - 1; i >= 0; i--)
			{
				boolean isToSkip = false;
				if (ignoreTrackState != null)
				{
					for (int j = 0; j < ignoreTrackState.length; j++)
					{
						if (ignoreTrackState[j].equalsIgnoreCase(trackedEntries.get(i).getTrackState()))
						{
							isToSkip = true;
							break;
						}
					}
				}
				if (!isToSkip)
				{
					return trackedEntries.get(i);
				}
			}

			return null;
		}
	}

	/**
	 * Returns a snapshot array taken under the lock; later tracking does not change the array,
	 * though its elements are the recorded entry objects themselves.
	 */
	public OmnitureEntry[] getTrackedEntries()
	{
		synchronized (trackedEntries)
		{
			return trackedEntries.toArray(new OmnitureEntry[trackedEntries.size()]);
		}
	}

	/**
	 * Looks up a page name without sending or recording anything.
	 */
	public String getPageName(List<Pair<OmnitureEntry.OmnitureKey, String>> omnitureKeysWithValue)
	{
		return findPageName(omnitureKeysWithValue);
	}

	/**
	 * Only an explicit null array returns null here; an empty varargs call reaches findPageName,
	 * which also returns null for an empty list.
	 */
	public String getPageNameFor(Pair<OmnitureEntry.OmnitureKey, String>... omnitureEntries)
	{
		if (omnitureEntries == null)
		{
			AppLogger.debug(AppLogger.LogCategory.ANALYTCS, "Omniture entries not supplied. Returning null...");
			return null;
		}

		return findPageName(Arrays.asList(omnitureEntries));
	}

	/**
	 * Sends the given entry as is, without catalogue matching; the entry is modified in place and
	 * kept in the history.
	 */
	public void trackEntry(Activity activity, Session session, OmnitureEntry omnitureEntry, final List<Pair<OmnitureEntry.OmnitureKey, String>> omnitureKeysWithValue, TrackingCallback callback)
	{
		sendEntry(activity, session, omnitureEntry, omnitureKeysWithValue, callback);
	}

	/**
	 * The list is copied into a new ArrayList so that a list of any Pair subtype can be passed on
	 * with the exact element type trackMatchingEntry takes.
	 */
	public void trackByList(Activity activity, Session session, List<? extends Pair<OmnitureEntry.OmnitureKey, String>> omnitureEntries)
	{
		trackMatchingEntry(activity, session, new ArrayList<Pair<OmnitureEntry.OmnitureKey, String>>(omnitureEntries), null);
	}


	/**
	 * Same as trackByList with the pairs given inline; no callback is used on either path.
	 */
	public void trackByPairs(Activity activity, Session session, Pair<OmnitureEntry.OmnitureKey, String>... omnitureEntries)
	{
		trackMatchingEntry(activity, session, Arrays.asList(omnitureEntries), null);
	}
}
