/*
 * Models a subscription's identity as a type, numeric MCC and MNC, and three text fields, filled
 * through chained setters or restored by fromJson from the form toJson writes. Setting an operator
 * string also derives mcc and mnc from it, while getOperator derives the string from the numbers
 * when none was set. Equality compares the type and the three strings, and hashing never reads mcc
 * or mnc.
 */
package com.tm.device;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tm.monitoring.MonitorManager;
import com.tm.util.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

// Operator identity (MCC, MNC, operator name, country code) of a SIM or network
public class CellIdentity2
{
	public enum SubscriptionType
	{
		UNKNOWN(-1), SIM(0), NETWORK(1);

		private final int value;

		SubscriptionType(int value)
		{
			this.value = value;
		}

		/**
		 * Any value other than 0 or 1, including -1, maps to UNKNOWN, so unknown codes read back
		 * from JSON never fail.
		 */
		@NonNull
		public static SubscriptionType fromValue(int value)
		{
			switch (value)
			{
				case 0:
				{
					return SIM;
				}
				case 1:
				{
					return NETWORK;
				}
				default:
				{
					return UNKNOWN;
				}
			}
		}

		public int getValue()
		{
			return this.value;
		}
	}

	private SubscriptionType type;

	/**
	 * Returns an UNKNOWN instance with default fields for null or empty input and for malformed
	 * JSON, since only the JSONObject constructor can throw here and the opt calls fill missing
	 * keys with those same defaults. The "op" value is stored directly without parseOperator, so
	 * mcc and mnc come only from their own keys.
	 */
	@NonNull
	public static CellIdentity2 fromJson(@Nullable String ser)
	{
		CellIdentity2 ret = new CellIdentity2(SubscriptionType.UNKNOWN);
		if (ser != null && ser.length() > 0)
		{
			try
			{
				JSONObject json = new JSONObject(ser);
				ret.type = SubscriptionType.fromValue(json.optInt("type", -1));
				ret.mcc = json.optInt("mcc", -1);
				ret.mnc = json.optInt("mnc", -1);
				ret.operator = json.optString("op", "");
				ret.operatorName = json.optString("opName", "");
				ret.countryCode = json.optString("cc", "");
			}
			catch (JSONException e)
			{
				MonitorManager.reportException(e);
			}
		}
		return ret;
	}

	private int mcc = -1;

	private int mnc = -1;

	@NonNull
	private String operator = "";

	@NonNull
	private String operatorName = "";

	@NonNull
	private String countryCode = "";

	public CellIdentity2(SubscriptionType type)
	{
		this.type = type;
	}

	/**
	 * Splits after the third character: "26201" gives mcc 262 and mnc 1. A string shorter than
	 * four characters changes nothing; a non-numeric part is logged, and because mcc is assigned
	 * first, "262ab" sets mcc to 262 and leaves mnc unchanged.
	 */
	private void parseOperator(@NonNull String operator)
	{
		try
		{
			if (operator.length() >= 4)
			{
				mcc = Integer.parseInt(operator.substring(0, 3));
				mnc = Integer.parseInt(operator.substring(3));
			}
		}
		catch (Exception e)
		{
			ErrorLogger.logError(CellIdentity2.class, e);
		}
	}

	@NonNull
	public CellIdentity2 setMcc(int mcc)
	{
		this.mcc = mcc;
		return this;
	}

	@NonNull
    public String getCountryCode()
    {
		return countryCode;
	}

    public int getMcc()
	{
		return mcc;
	}

	@NonNull
	public CellIdentity2 setMnc(int mnc)
	{
		this.mnc = mnc;
		return this;
	}

    public int getMnc()
	{
		return mnc;
	}

	/**
	 * A null argument is ignored, keeping the previous operator and the numbers derived from it.
	 */
	@NonNull
	public CellIdentity2 setOperator(@Nullable String operator)
	{
		if (operator != null)
		{
			this.operator = operator;
			parseOperator(operator);
		}
		return this;
	}

	@NonNull
	public CellIdentity2 setOperatorName(@Nullable String operatorName)
	{
		if (operatorName != null)
		{
			this.operatorName = operatorName;
		}
		return this;
	}

	/**
	 * When no operator is stored, rebuilds and stores it from mcc and mnc when valid, without
	 * padding: 262 and 1 give "2621". The stored value is what equals and hashCode read.
	 */
	@NonNull
    public String getOperator()
    {
		if (operator.length() == 0 && mcc > 0 && mnc >= 0)
		{
			operator = "" + mcc + mnc;
		}
		return operator;
	}

	@NonNull
    public String getOperatorName()
    {
		return operatorName;
	}

	/**
	 * Pads an mnc below 10 to two digits, so 262 and 1 give "26201" while 310 and 260 give
	 * "310260"; an invalid pair gives the empty string.
	 */
	@NonNull
	public String getPlmn()
	{
		String ret = "";
		if (mcc > 0 && mnc >= 0)
		{
			ret = String.valueOf(mcc);
			ret = mnc < 10 ? ret + "0" + mnc : ret + String.valueOf(mnc);
		}
		return ret;
	}

    public boolean isValid()
	{
		return mcc > 0 && mnc >= 0;
	}

	/**
	 * Calls getOperator, so serialising may also store an operator rebuilt from mcc and mnc.
	 */
	@NonNull
	public JSONObject toJson()
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("type", type.getValue());
			json.put("mcc", mcc);
			json.put("mnc", mnc);
			json.put("op", getOperator());
			json.put("opName", operatorName);
			json.put("cc", countryCode);
		}
		catch (JSONException e)
		{
			MonitorManager.reportException(e);
		}
		return json;
	}

	@NonNull
    public CellIdentity2 setCountryCode(@NonNull String countryCode)
	{
		this.countryCode = countryCode;
		return this;
	}

    @Override
	public int hashCode()
	{
		// Note: this result must not change for equal objects
		return (((((operator.hashCode() + 2) * 3) + operatorName.hashCode()) * 5) + countryCode.hashCode()) * 7 + type.hashCode();
	}

    /**
     * Only the other side's validity is checked, so an invalid instance equals nothing but
     * itself.
     */
    @Override
	public boolean equals(Object other)
	{
		CellIdentity2 otherI = other instanceof CellIdentity2 ? (CellIdentity2) other : null;
		return this == other || otherI != null && otherI.isValid() && otherI.type.equals(type) && otherI.operator.equals(operator) && otherI.operatorName.equals(operatorName) && otherI.countryCode.equals(countryCode);
	}
}
