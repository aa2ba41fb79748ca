/*
 * Pairs each known HTTP content type with a file extension and looks constants up by either value.
 * When nothing matches, a lookup logs a warning and answers _UNKNOWN.
 */
package com.ixvoza.mCare.model.types;

import com.ixvoza.mCare.utils.debug.AppLogger;
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory;

/**
 * Dictionary for known media file types (extensions) and HTTP content type IDs (eg In the HTTP "Content-Type" header).
 */
public enum MediaType {
	/**
	 * _UNKNOWN holds null in both fields, so lookups skip it and its getters return null.
	 */
	_UNKNOWN       (null, null),
	APPLICATION_JSON("application/json", "json"),
	IMAGE_JPEG     ("image/jpeg", "jpeg"),
	IMAGE_PNG      ("image/png",  "png");

	//-E-N-D------E-N-U-M----------------------------------------------------------------------------------------------------------------------

	private String mContentTypeId;
	private String mFileExtension;

	MediaType(String contentTypeId, String fileExtension) {
		mContentTypeId = contentTypeId;
		mFileExtension = fileExtension;
	}

	public String getContentTypeId() {
		return mContentTypeId;
	}

	public String getFileExtension() {
		return mFileExtension;
	}

	/**
	 * Matching is exact apart from letter case, so a header value with parameters such as
	 * "image/png; charset=x" gives _UNKNOWN.
	 */
	public static MediaType fromContentTypeId(String contentTypeId) {
		for(MediaType mediaContentTypeIterator : MediaType.values()) {
			if(mediaContentTypeIterator.mContentTypeId != null && mediaContentTypeIterator.getContentTypeId().equalsIgnoreCase(contentTypeId)) {
				return mediaContentTypeIterator;
			}
		}

		AppLogger.logWarning(LogCategory.MCARE, "Unknown media content type: " + contentTypeId);
		return _UNKNOWN;
	}

	/**
	 * Expects the extension without a dot: "PNG" matches IMAGE_PNG, but ".png" or "jpg" give
	 * _UNKNOWN.
	 */
	public static MediaType fromFileExtension(String fileExtension) {
		for(MediaType mediaTypeIterator : MediaType.values()) {
			if(mediaTypeIterator.mFileExtension != null && mediaTypeIterator.mFileExtension.equalsIgnoreCase(fileExtension)) {
				return mediaTypeIterator;
			}
		}

		AppLogger.logWarning(LogCategory.MCARE, "Unknown media file extension: " + fileExtension);
		return _UNKNOWN;
	}

}
