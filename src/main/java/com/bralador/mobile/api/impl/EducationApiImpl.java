/*
 * Requests education playlists, how-to video playlists and video disclosures from the core's
 * education API, then reports each result asynchronously through `Base.postEvent`. When the
 * response carries an ErrorResponse, the event gets that error's text; otherwise it gets the whole
 * response. Each method returns without posting anything when `getXplatCore` returns null.
 */
package com.bralador.mobile.api.impl;

import com.bralador.mobile.Base;
import com.bralador.mobile.CoreSettings;
import com.bralador.mobile.api.EducationApi;
import com.bralador.mobile.events.DisclosureVideoEvent;
import com.bralador.mobile.events.EducationVideoEvent;
import com.bralador.xplat.core.CallbackEducationPlaylist;
import com.bralador.xplat.core.CallbackVideoDisclosures;
import com.bralador.xplat.core.EducationPlaylistResponse;
import com.bralador.xplat.core.VideoDisclosureResponse;
import com.bralador.xplat.core.VideoPlatformType;
import com.bralador.xplat.core.XplatCore;
import com.bralador.xplat.core.XplatCoreLib;

public class EducationApiImpl implements EducationApi {

	@Override
	public void getEducationPlaylist() {
		XplatCore coreApi = XplatCoreLib.getXplatCore();
		if (coreApi != null) {
			CallbackEducationPlaylist callback = new CallbackEducationPlaylist() {
				@Override
				public void callback(EducationPlaylistResponse educationPlaylistResponse) {
					if (educationPlaylistResponse.getError() != null) {
						// The event carries only the error text, not the response.
						Base.postEvent(new EducationVideoEvent(educationPlaylistResponse.getError().getError()));
					} else {
						Base.postEvent(new EducationVideoEvent(educationPlaylistResponse));
					}
				}
			};
			coreApi.getEducationApi().getEducationPlaylist(callback);
		}
	}

	@Override
	public void getHowToVideoPlaylist() {
		XplatCore coreApi = XplatCoreLib.getXplatCore();
		if (coreApi != null) {
			CallbackEducationPlaylist callback = new CallbackEducationPlaylist() {
				@Override
				public void callback(EducationPlaylistResponse howToVideoResponse) {
					if (howToVideoResponse.getError() != null) {
						Base.postEvent(new EducationVideoEvent(howToVideoResponse.getError().getError()));
					} else {
						Base.postEvent(new EducationVideoEvent(howToVideoResponse));
					}
				}
			};

			// Staging in-app debug requests the IPHONE_TEST platform playlist; all other builds
			// request ANDROID_PHONE.
			VideoPlatformType videoPlatformType = CoreSettings.isDebugStagingInApp() ? VideoPlatformType.IPHONE_TEST : VideoPlatformType.ANDROID_PHONE;
			coreApi.getEducationApi().getHowToVideoPlaylist(callback, videoPlatformType);
		}
	}

	@Override
	public void getVideoDisclosures() {
		XplatCore coreApi = XplatCoreLib.getXplatCore();
		if (coreApi != null) {
			CallbackVideoDisclosures callback = new CallbackVideoDisclosures() {
				@Override
				public void callback(VideoDisclosureResponse videoDisclosureResponse) {
					if (videoDisclosureResponse.getError() != null) {
						// Disclosures use DisclosureVideoEvent, while both playlists use
						// EducationVideoEvent.
						Base.postEvent(new DisclosureVideoEvent(videoDisclosureResponse.getError().getError()));
					} else {
						Base.postEvent(new DisclosureVideoEvent(videoDisclosureResponse));
					}
				}
			};
			coreApi.getEducationApi().getVideoDisclosures(callback);
		}
	}
}
