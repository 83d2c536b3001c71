package com.bralador.mobile.model;

import com.bralador.mobile.api.model.ThomsonReutersVideoDO;
import com.bralador.mobile.util.Format;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A model object to represent domain information for a {@link ThomsonReutersVideoDO}. This class
 * wraps the {@link ThomsonReutersVideoDO} and provides convenience methods for common operations.
 */
public class ThomsonReutersVideoRecording {

	public static final String REUTERS_API_PLAYBACK_URL = "http://www.kaltura.com/p/PARTNER_ID/sp/0/playManifest/entryId/";
	public static final String REUTERS_FLAVOR_PARAM_ID_PATH = "/flavorParamId/487061/format/url";

	public static final String REUTERS_POPULAR = "Most Popular";
	public static final String REUTERS_MARKET = "Market";
	public static final String REUTERS_CNBC = "CNBC";

	private ThomsonReutersVideoDO data;

	/**
	 * Constructs a new {@link ThomsonReutersVideoRecording} object for the {@link ThomsonReutersVideoDO} specified.
	 * @param data the data object for which this video wraps.
	 */
	public ThomsonReutersVideoRecording(ThomsonReutersVideoDO data) {
		this.data = data;
	}

	public String getTitle() {
		return data.name;
	}
	
	public String getId() {
		return data.id;
	}

	public String getDescription() {
		return data.description;
	}

	public String getPublishDateAsString() {
		// startDate is in seconds. The 1000L factor makes the multiplication long, so large values
		// do not overflow int.
		Date date = new Date(data.startDate * 1000L);

		try {
			return Format.DF_DATETIME_INaz.format(date);
		} catch (Exception e) {
			// If formatting fails, the current time is shown instead.
			return Format.DF_DATETIME_INaz.format(new Date());
		}
	}

	/*
	 *  Here's the breadcrumbs that we follow to get to this:
	 *  "relatedObjects": {
    			"categoryEntry": {
    				"objects": [
    					"relatedObjects": {
    						"category": {
    							"objects": [
    								"name": <source>,
	 */
	public String getSourceName() {
		// Returns "" when relatedObjects is absent, and "--" when the path breaks or a cast fails.
		// Otherwise it returns the name, which may be null if the key is missing. Only the first
		// entry of each list is read.
		String sourceName = "";
		HashMap<String, Object> relatedObjects = data.relatedObjects;
		if (relatedObjects != null) {
			try {
				// Set before walking the path, so any exception leaves the placeholder in place.
				sourceName = "--";
				Map categoryEntry = (Map)relatedObjects.get("categoryEntry");						// Expecting a MAP
				ArrayList categoryEntryObjects = (ArrayList)categoryEntry.get("objects");			// Expecting an ArrayList containing a MAP
				Map categoryEntryObject = (Map)categoryEntryObjects.get(0);						// Expecting the MAP within
				Map relatedObjectsOfCategoryEntry = (Map)categoryEntryObject.get("relatedObjects");
				Map category = (Map)relatedObjectsOfCategoryEntry.get("category"); 				// Expecting a MAP
				ArrayList categoryObjects = (ArrayList)category.get("objects");					// Expecting an ArrayList containing a MAP
				Map categoryObject = (Map)categoryObjects.get(0);									// Expecting the MAP within
				sourceName = (String)categoryObject.get("name");
			} catch (Exception e) {
				// Unexpected structure: keep the "--" placeholder
			}
		}
		return sourceName;
	}

	/*
	 *  Here's the breadcrumbs that we follow to get to this:
	 *  "relatedObjects": {
    			"transcriptAsset": {
    				"objects": [
    					"id": <id>,
	 */
	public String getTranscriptEntryId() {
		// Same outcomes as getSourceName: "" when relatedObjects is absent, "--" on a broken path,
		// otherwise the first asset's id.
		String transcriptEntryId = "";
		HashMap<String, Object> relatedObjects = data.relatedObjects;
		if (relatedObjects != null) {
			try {
				transcriptEntryId = "--";
				Map transcriptAsset = (Map)relatedObjects.get("transcriptAsset");					// Expecting a MAP
				ArrayList transcriptAssetObjects = (ArrayList)transcriptAsset.get("objects");		// Expecting an ArrayList containing a MAP
				Map transcriptAssetIds = (Map)transcriptAssetObjects.get(0);	// Expecting the MAP within
				transcriptEntryId = (String)transcriptAssetIds.get("id");
			} catch (Exception e) {
				// Unexpected structure: keep the "--" placeholder
			}
		}
		return transcriptEntryId;
	}

	public String getVideoUrl(String videoId) {
		// The id is inserted between the base and the flavor path as given, with no encoding.
		return REUTERS_API_PLAYBACK_URL + videoId + REUTERS_FLAVOR_PARAM_ID_PATH;
	}

	public String getDisplayStatus() {
		// Always returns the market label, whatever the video's data.
		return REUTERS_MARKET;
	}
	
	public String getThumbnailUrl() {

		return data.thumbnailUrl;
	}
	
	public boolean equals(Object o) {
		return this.getId().equalsIgnoreCase(((ThomsonReutersVideoRecording)o).getId());
	}

	@Override
	public int hashCode() {
		return this.getId().toLowerCase(Locale.ROOT).hashCode();
	}
}
