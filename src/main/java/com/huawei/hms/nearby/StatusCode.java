/*
 * Maps Nearby status codes to readable names. The public constants define the codes, and
 * getStatusCode is the only public entry point. It first sorts a code into a feature group
 * (discovery and transfer, message, Wi-Fi sharing, contact shield, location), then hands it to
 * that group's private lookup, which returns the constant's name as a string. A code that
 * getStatusCode does not list falls to its default and returns "Unknown status code: " followed by
 * the number. Adding a code needs a constant, a case in getStatusCode and a case in the matching
 * group lookup; without the last, the group lookup's own unknown text is returned.
 */
package com.huawei.hms.nearby;

public final class StatusCode {
	/**
	 * Zero is success and -1 is a generic failure; getStatusCode names both directly, without a
	 * group lookup.
	 */
	public static final int STATUS_SUCCESS = 0;

	public static final int STATUS_FAILURE = -1;

	/**
	 * 8001 to 8013, together with 8069, are the operation codes resolved by
	 * discTransOperationStatusCodeString.
	 */
	public static final int STATUS_API_DISORDER = 8001;

	public static final int STATUS_NO_NETWORK = 8002;

	public static final int STATUS_NOT_CONNECTED = 8003;

	public static final int STATUS_TRANSFER_IO_ERROR = 8004;

	public static final int STATUS_ALREADY_BROADCASTING = 8005;

	public static final int STATUS_ALREADY_CONNECTED = 8006;

	public static final int STATUS_ALREADY_SCANNING = 8007;

	public static final int STATUS_POLICY_CONFLICT = 8008;

	public static final int STATUS_BLUETOOTH_OPERATION_FAILED = 8009;

	public static final int STATUS_CONNECT_REJECTED = 8010;

	public static final int STATUS_CONNECT_IO_ERROR = 8011;

	public static final int STATUS_ENDPOINT_UNKNOWN = 8012;

	public static final int STATUS_API_OCCUPIED = 8013;

	/**
	 * 8014 to 8022 are permission and device-setting codes resolved by
	 * discTransPermissionStatusCodeString, as are 8063 and 8064.
	 */
	public static final int STATUS_MISSING_PERMISSION_ACCESS_COARSE_LOCATION = 8014;

	public static final int STATUS_MISSING_PERMISSION_ACCESS_WIFI_STATE = 8015;

	public static final int STATUS_MISSING_PERMISSION_BLUETOOTH = 8016;

	public static final int STATUS_MISSING_PERMISSION_BLUETOOTH_ADMIN = 8017;

	public static final int STATUS_MISSING_PERMISSION_CHANGE_WIFI_STATE = 8018;

	public static final int STATUS_MISSING_PERMISSION_RECORD_AUDIO = 8019;

	public static final int STATUS_MISSING_SETTING_LOCATION_ON = 8020;

	public static final int STATUS_AIRPLANE_MODE_MUST_BE_OFF = 8021;

	public static final int STATUS_MISSING_PERMISSION_SYSTEM_ALERT_WINDOW = 8022;

	/**
	 * 8023 to 8025 have no case in getStatusCode, so getStatusCode(8023) returns "Unknown status
	 * code: 8023".
	 */
	public static final int STATUS_MISSING_PERMISSION_BLUETOOTH_SCAN = 8023;

	public static final int STATUS_MISSING_PERMISSION_BLUETOOTH_ADVERTISE = 8024;

	public static final int STATUS_MISSING_PERMISSION_BLUETOOTH_CONNECT = 8025;

	/**
	 * 8050 to 8062 form the message group resolved by getMessageStatusCodeString.
	 */
	public static final int STATUS_MESSAGE_APP_UNREGISTERED = 8050;

	public static final int STATUS_MESSAGE_APP_QUOTA_LIMITED = 8051;

	public static final int STATUS_MESSAGE_BLE_BROADCASTING_UNSUPPORTED = 8052;

	public static final int STATUS_MESSAGE_BLE_SCANNING_UNSUPPORTED = 8053;

	public static final int STATUS_MESSAGE_BLUETOOTH_OFF = 8054;

	public static final int STATUS_MESSAGE_WRONG_CONTEXT = 8055;

	public static final int STATUS_MESSAGE_NOT_ALLOW = 8056;

	public static final int STATUS_MESSAGE_MISSING_PERMISSIONS = 8057;

	public static final int STATUS_MESSAGE_AUTH_FAILED = 8058;

	public static final int STATUS_MESSAGE_PENDING_INTENTS_LIMITED = 8059;

	/**
	 * The message lookup names 8060 and 8061 "STATUS_NEARBY_INTERNAL_ERROR" and
	 * "STATUS_POLICY_FINDING_MODE_ERROR", not by their constant names.
	 */
	public static final int STATUS_INTERNAL_ERROR = 8060;

	public static final int STATUS_FINDING_MODE_ERROR = 8061;

	public static final int STATUS_MESSAGE_TASK_ALREADY_IN_PROCESSING = 8062;

	public static final int STATUS_MISSING_PERMISSION_FILE_READ_WRITE = 8063;

	public static final int STATUS_MISSING_PERMISSION_INTERNET = 8064;

	/**
	 * 8065 to 8068 are the Wi-Fi sharing codes resolved by getWifiShareStatusCodeString.
	 */
	public static final int STATUS_WIFI_SHARE_USER_AUTH_FAIL = 8065;

	public static final int STATUS_WIFI_SHARE_WIFI_CLOSED = 8066;

	public static final int STATUS_WIFI_CONNECT_FAIL = 8067;

	public static final int STATUS_WIFI_NOT_SUPPORT_SHARE = 8068;

	public static final int STATUS_WIFI_MUST_BE_ENABLED = 8069;

	/**
	 * 8070 is named directly inside getDiscTransStatusCodeString rather than through either
	 * discovery lookup.
	 */
	public static final int STATUS_ANDROID_HMS_RESTRICTED = 8070;

	/**
	 * 8071 and 8072 have no case in getStatusCode and come back as "Unknown status code: " plus
	 * the number.
	 */
	public static final int STATUS_NOT_SET_CLOUD_POLICY = 8071;

	public static final int STATUS_SELECT_CLOUD_POLICY_IS_AUTO = 8072;

	/**
	 * 8100 to 8106 are resolved by getContactShieldStatusCodeString.
	 */
	public static final int STATUS_APP_QUOTA_LIMITED = 8100;

	public static final int STATUS_DISK_FULL = 8101;

	public static final int STATUS_BLUETOOTH_OPERATION_ERROR = 8102;

	public static final int STATUS_MISSING_PERMISSION_LOCATION = 8103;

	public static final int STATUS_SIGNATURE_VERIFY_FAILED = 8104;

	public static final int STATUS_UNAUTHORIZED = 8105;

	public static final int STATUS_EMUI_RESTRICTED = 8106;

	/**
	 * 8107 is the only code resolved by getLocationStatusCodeString.
	 */
	public static final int STATUS_MISSING_HMS_CORE_PERMISSION_LOCATION = 8107;

	/**
	 * Names the discovery and transfer operation codes, 8001 to 8013 plus 8069; any other value
	 * gets a generic operation text.
	 */
	private static String discTransOperationStatusCodeString(int status) {
		switch (status) {
			case STATUS_API_DISORDER:
				return "STATUS_API_DISORDER";
			case STATUS_NO_NETWORK:
				return "STATUS_NO_NETWORK";
			case STATUS_NOT_CONNECTED:
				return "STATUS_NOT_CONNECTED";
			case STATUS_TRANSFER_IO_ERROR:
				return "STATUS_TRANSFER_IO_ERROR";
			case STATUS_ALREADY_BROADCASTING:
				return "STATUS_ALREADY_BROADCASTING";
			case STATUS_ALREADY_CONNECTED:
				return "STATUS_ALREADY_CONNECTED";
			case STATUS_ALREADY_SCANNING:
				return "STATUS_ALREADY_SCANNING";
			case STATUS_POLICY_CONFLICT:
				return "STATUS_POLICY_CONFLICT";
			case STATUS_BLUETOOTH_OPERATION_FAILED:
				return "STATUS_BLUETOOTH_OPERATION_FAILED";
			case STATUS_CONNECT_REJECTED:
				return "STATUS_CONNECT_REJECTED";
			case STATUS_CONNECT_IO_ERROR:
				return "STATUS_CONNECT_IO_ERROR";
			case STATUS_ENDPOINT_UNKNOWN:
				return "STATUS_ENDPOINT_UNKNOWN";
			case STATUS_API_OCCUPIED:
				return "STATUS_API_OCCUPIED";
			case STATUS_WIFI_MUST_BE_ENABLED:
				return "STATUS_WIFI_MUST_BE_ENABLED";
			default:
				return "Unknown operation status code";
		}
	}

	/**
	 * Names the permission and setting codes 8014 to 8022, 8063 and 8064; other values get a
	 * generic permission text.
	 */
	private static String discTransPermissionStatusCodeString(int status) {
		switch (status) {
			case STATUS_MISSING_PERMISSION_ACCESS_COARSE_LOCATION:
				return "STATUS_MISSING_PERMISSION_ACCESS_COARSE_LOCATION";
			case STATUS_MISSING_PERMISSION_ACCESS_WIFI_STATE:
				return "STATUS_MISSING_PERMISSION_ACCESS_WIFI_STATE";
			case STATUS_MISSING_PERMISSION_BLUETOOTH:
				return "STATUS_MISSING_PERMISSION_BLUETOOTH";
			case STATUS_MISSING_PERMISSION_BLUETOOTH_ADMIN:
				return "STATUS_MISSING_PERMISSION_BLUETOOTH_ADMIN";
			case STATUS_MISSING_PERMISSION_CHANGE_WIFI_STATE:
				return "STATUS_MISSING_PERMISSION_CHANGE_WIFI_STATE";
			case STATUS_MISSING_PERMISSION_RECORD_AUDIO:
				return "STATUS_MISSING_PERMISSION_RECORD_AUDIO";
			case STATUS_MISSING_SETTING_LOCATION_ON:
				return "STATUS_MISSING_SETTING_LOCATION_ON";
			case STATUS_AIRPLANE_MODE_MUST_BE_OFF:
				return "STATUS_AIRPLANE_MODE_MUST_BE_OFF";
			case STATUS_MISSING_PERMISSION_SYSTEM_ALERT_WINDOW:
				return "STATUS_MISSING_PERMISSION_SYSTEM_ALERT_WINDOW";
			case STATUS_MISSING_PERMISSION_FILE_READ_WRITE:
				return "STATUS_MISSING_PERMISSION_FILE_READ_WRITE";
			case STATUS_MISSING_PERMISSION_INTERNET:
				return "STATUS_MISSING_PERMISSION_INTERNET";
			default:
				return "Unknown permission status code";
		}
	}

	/**
	 * Second-level split for discovery and transfer codes: operation codes go to the operation
	 * lookup, permission codes go to the permission lookup, and 8070 is named here. For example,
	 * 8015 is a permission code and returns "STATUS_MISSING_PERMISSION_ACCESS_WIFI_STATE".
	 */
	private static String getDiscTransStatusCodeString(int status) {
		// Kept as the result for any code this switch does not list.
		String retString = "Unknown Discovery&Transfer status code";
		switch (status) {
			case STATUS_API_DISORDER:
			case STATUS_NO_NETWORK:
			case STATUS_NOT_CONNECTED:
			case STATUS_TRANSFER_IO_ERROR:
			case STATUS_ALREADY_BROADCASTING:
			case STATUS_ALREADY_CONNECTED:
			case STATUS_ALREADY_SCANNING:
			case STATUS_POLICY_CONFLICT:
			case STATUS_BLUETOOTH_OPERATION_FAILED:
			case STATUS_CONNECT_REJECTED:
			case STATUS_CONNECT_IO_ERROR:
			case STATUS_ENDPOINT_UNKNOWN:
			case STATUS_API_OCCUPIED:
			case STATUS_WIFI_MUST_BE_ENABLED:
				// Each case listed here sends the code to a lookup that has a case for it, so the
				// lookup's own unknown text is not produced through this switch.
				retString = discTransOperationStatusCodeString(status);
				break;
			case STATUS_MISSING_PERMISSION_ACCESS_COARSE_LOCATION:
			case STATUS_MISSING_PERMISSION_ACCESS_WIFI_STATE:
			case STATUS_MISSING_PERMISSION_BLUETOOTH:
			case STATUS_MISSING_PERMISSION_BLUETOOTH_ADMIN:
			case STATUS_MISSING_PERMISSION_CHANGE_WIFI_STATE:
			case STATUS_MISSING_PERMISSION_RECORD_AUDIO:
			case STATUS_MISSING_SETTING_LOCATION_ON:
			case STATUS_AIRPLANE_MODE_MUST_BE_OFF:
			case STATUS_MISSING_PERMISSION_SYSTEM_ALERT_WINDOW:
			case STATUS_MISSING_PERMISSION_FILE_READ_WRITE:
			case STATUS_MISSING_PERMISSION_INTERNET:
				retString = discTransPermissionStatusCodeString(status);
				break;
			case STATUS_ANDROID_HMS_RESTRICTED:
				retString = "STATUS_ANDROID_HMS_RESTRICTED";
				break;
			default:
				break;
		}
		return retString;
	}

	/**
	 * Names the contact shield codes 8100 to 8106; other values get a generic contact shield text.
	 */
	private static String getContactShieldStatusCodeString(int status) {
		switch (status) {
			case STATUS_APP_QUOTA_LIMITED:
				return "STATUS_APP_QUOTA_LIMITED";
			case STATUS_DISK_FULL:
				return "STATUS_DISK_FULL";
			case STATUS_BLUETOOTH_OPERATION_ERROR:
				return "STATUS_BLUETOOTH_OPERATION_ERROR";
			case STATUS_MISSING_PERMISSION_LOCATION:
				return "STATUS_MISSING_PERMISSION_LOCATION";
			case STATUS_SIGNATURE_VERIFY_FAILED:
				return "STATUS_SIGNATURE_VERIFY_FAILED";
			case STATUS_UNAUTHORIZED:
				return "STATUS_UNAUTHORIZED";
			case STATUS_EMUI_RESTRICTED:
				return "STATUS_EMUI_RESTRICTED";
			default:
				return "Unknown contactshield status code";
		}
	}

	/**
	 * Names the message codes 8050 to 8062, starting from a generic message text that the default
	 * case leaves in place.
	 */
	private static String getMessageStatusCodeString(int status) {
		String retString = "Unknown message status code";
		switch (status) {
			case STATUS_MESSAGE_APP_UNREGISTERED:
				retString = "STATUS_MESSAGE_APP_UNREGISTERED";
				break;
			case STATUS_MESSAGE_APP_QUOTA_LIMITED:
				retString = "STATUS_MESSAGE_APP_QUOTA_LIMITED";
				break;
			case STATUS_MESSAGE_BLE_BROADCASTING_UNSUPPORTED:
				retString = "STATUS_MESSAGE_BLE_BROADCASTING_UNSUPPORTED";
				break;
			case STATUS_MESSAGE_BLE_SCANNING_UNSUPPORTED:
				retString = "STATUS_MESSAGE_BLE_SCANNING_UNSUPPORTED";
				break;
			case STATUS_MESSAGE_BLUETOOTH_OFF:
				retString = "STATUS_MESSAGE_BLUETOOTH_OFF";
				break;
			case STATUS_MESSAGE_WRONG_CONTEXT:
				retString = "STATUS_MESSAGE_WRONG_CONTEXT";
				break;
			case STATUS_MESSAGE_NOT_ALLOW:
				retString = "STATUS_MESSAGE_NOT_ALLOW";
				break;
			case STATUS_MESSAGE_MISSING_PERMISSIONS:
				retString = "STATUS_MESSAGE_MISSING_PERMISSIONS";
				break;
			case STATUS_MESSAGE_AUTH_FAILED:
				retString = "STATUS_MESSAGE_AUTH_FAILED";
				break;
			case STATUS_MESSAGE_PENDING_INTENTS_LIMITED:
				retString = "STATUS_MESSAGE_PENDING_INTENTS_LIMITED";
				break;
			case STATUS_INTERNAL_ERROR:
				retString = "STATUS_NEARBY_INTERNAL_ERROR";
				break;
			case STATUS_FINDING_MODE_ERROR:
				retString = "STATUS_POLICY_FINDING_MODE_ERROR";
				break;
			case STATUS_MESSAGE_TASK_ALREADY_IN_PROCESSING:
				retString = "STATUS_MESSAGE_TASK_ALREADY_IN_PROCESSING";
				break;
			default:
				break;
		}
		return retString;
	}

	/**
	 * Names the Wi-Fi sharing codes 8065 to 8068; other values get the plain unknown text.
	 */
	private static String getWifiShareStatusCodeString(int status) {
		switch (status) {
			case STATUS_WIFI_SHARE_USER_AUTH_FAIL:
				return "STATUS_WIFI_SHARE_USER_AUTH_FAIL";
			case STATUS_WIFI_SHARE_WIFI_CLOSED:
				return "STATUS_WIFI_SHARE_WIFI_CLOSED";
			case STATUS_WIFI_CONNECT_FAIL:
				return "STATUS_WIFI_CONNECT_FAIL";
			case STATUS_WIFI_NOT_SUPPORT_SHARE:
				return "STATUS_WIFI_NOT_SUPPORT_SHARE";
			default:
				return "Unknown status code";
		}
	}

	/**
	 * Names only 8107; every other value returns the plain unknown text.
	 */
	private static String getLocationStatusCodeString(int status) {
		switch (status) {
			case STATUS_MISSING_HMS_CORE_PERMISSION_LOCATION:
				return "STATUS_MISSING_HMS_CORE_PERMISSION_LOCATION";
			default:
				return "Unknown status code";
		}
	}

	/**
	 * Public lookup that NearbyTasks and ResponseTaskApiCall use to build Status messages. For
	 * example, getStatusCode(8054) lands in the message group and returns
	 * "STATUS_MESSAGE_BLUETOOTH_OFF", while getStatusCode(9000) returns "Unknown status code:
	 * 9000".
	 */
	public static String getStatusCode(int status) {
		// The number is appended so that an unlisted code stays visible in messages.
		String retString = "Unknown status code: " + status;
		switch (status) {
			case STATUS_SUCCESS:
				retString = "STATUS_SUCCESS";
				break;
			case STATUS_FAILURE:
				retString = "STATUS_FAILURE";
				break;
			case STATUS_API_DISORDER:
			case STATUS_NO_NETWORK:
			case STATUS_NOT_CONNECTED:
			case STATUS_TRANSFER_IO_ERROR:
			case STATUS_ALREADY_BROADCASTING:
			case STATUS_ALREADY_CONNECTED:
			case STATUS_ALREADY_SCANNING:
			case STATUS_POLICY_CONFLICT:
			case STATUS_BLUETOOTH_OPERATION_FAILED:
			case STATUS_CONNECT_REJECTED:
			case STATUS_CONNECT_IO_ERROR:
			case STATUS_ENDPOINT_UNKNOWN:
			case STATUS_API_OCCUPIED:
			case STATUS_MISSING_PERMISSION_ACCESS_COARSE_LOCATION:
			case STATUS_MISSING_PERMISSION_ACCESS_WIFI_STATE:
			case STATUS_MISSING_PERMISSION_BLUETOOTH:
			case STATUS_MISSING_PERMISSION_BLUETOOTH_ADMIN:
			case STATUS_MISSING_PERMISSION_CHANGE_WIFI_STATE:
			case STATUS_MISSING_PERMISSION_RECORD_AUDIO:
			case STATUS_MISSING_SETTING_LOCATION_ON:
			case STATUS_AIRPLANE_MODE_MUST_BE_OFF:
			case STATUS_MISSING_PERMISSION_SYSTEM_ALERT_WINDOW:
				retString = getDiscTransStatusCodeString(status);
				break;
			case STATUS_MESSAGE_APP_UNREGISTERED:
			case STATUS_MESSAGE_APP_QUOTA_LIMITED:
			case STATUS_MESSAGE_BLE_BROADCASTING_UNSUPPORTED:
			case STATUS_MESSAGE_BLE_SCANNING_UNSUPPORTED:
			case STATUS_MESSAGE_BLUETOOTH_OFF:
			case STATUS_MESSAGE_WRONG_CONTEXT:
			case STATUS_MESSAGE_NOT_ALLOW:
			case STATUS_MESSAGE_MISSING_PERMISSIONS:
			case STATUS_MESSAGE_AUTH_FAILED:
			case STATUS_MESSAGE_PENDING_INTENTS_LIMITED:
			case STATUS_INTERNAL_ERROR:
			case STATUS_FINDING_MODE_ERROR:
			case STATUS_MESSAGE_TASK_ALREADY_IN_PROCESSING:
				retString = getMessageStatusCodeString(status);
				break;
			case STATUS_WIFI_SHARE_USER_AUTH_FAIL:
			case STATUS_WIFI_SHARE_WIFI_CLOSED:
			case STATUS_WIFI_CONNECT_FAIL:
			case STATUS_WIFI_NOT_SUPPORT_SHARE:
				retString = getWifiShareStatusCodeString(status);
				break;
			case STATUS_APP_QUOTA_LIMITED:
			case STATUS_DISK_FULL:
			case STATUS_BLUETOOTH_OPERATION_ERROR:
			case STATUS_MISSING_PERMISSION_LOCATION:
			case STATUS_SIGNATURE_VERIFY_FAILED:
			case STATUS_UNAUTHORIZED:
			case STATUS_EMUI_RESTRICTED:
				retString = getContactShieldStatusCodeString(status);
				break;
			// 8063, 8064, 8069 and 8070 are listed apart from the first discovery cases but go to
			// the same discovery lookup.
			case STATUS_MISSING_PERMISSION_FILE_READ_WRITE:
			case STATUS_MISSING_PERMISSION_INTERNET:
			case STATUS_WIFI_MUST_BE_ENABLED:
			case STATUS_ANDROID_HMS_RESTRICTED:
				retString = getDiscTransStatusCodeString(status);
				break;
			case STATUS_MISSING_HMS_CORE_PERMISSION_LOCATION:
				retString = getLocationStatusCodeString(status);
				break;
			default:
				break;
		}
		return retString;
	}

}
