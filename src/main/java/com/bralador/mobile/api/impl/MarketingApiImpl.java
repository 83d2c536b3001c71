/*
 * Fetches an in-app message as XML from the marketing Api, then sets its baseUrl to messageUrl
 * resolved against that Api's URL.
 */
package com.bralador.mobile.api.impl;

import com.bralador.mobile.CoreSettings;
import com.bralador.mobile.api.Api;
import com.bralador.mobile.api.ApiError;
import com.bralador.mobile.api.MarketingApi;
import com.bralador.mobile.api.model.InAppMessageDO;
import com.bralador.mobile.api.util.Connection;
import com.bralador.mobile.api.util.Method;
import com.bralador.mobile.api.util.ReaderUtil;
import com.bralador.mobile.util.Util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class MarketingApiImpl implements MarketingApi {

	@Override
	public InAppMessageDO getInAppMessage(String messageUrl) throws ApiError {
		Api api = Api.MARKETING();
		// The alternate Api is used only when staging in-app debug is on and an alternate exists.
		if(CoreSettings.isDebugStagingInApp() && api.getAlt() != null)
            api = api.getAlt();
		Map<String, String> parameters = Connection.map();
		InAppMessageDO inAppMessage = ReaderUtil.readFromXml(api, Method.GET, messageUrl, parameters, InAppMessageDO.class);
		try {
			// If resolution fails, baseUrl is left unset and the message is still returned.
			inAppMessage.baseUrl = new URL(api.getUrl(), messageUrl);
		} catch (MalformedURLException mue) {
			Util.devNull(mue);
		}
		return inAppMessage;
	}
}
