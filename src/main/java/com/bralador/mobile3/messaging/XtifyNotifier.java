/*
 * Listens for push-service callbacks: after registration it tags the device with one value for
 * each name in XtifyConstants.xtifyTagList, using Utils.getXtifyValue to get the value, and it
 * logs registration errors. Incoming messages are received but nothing is done with them.
 */
package com.bralador.mobile3.messaging;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.bralador.mobile3.util.Utils;
import com.bralador.mobile3.util.XtifyConstants;
import com.xtify.sdk.api.XtifyBroadcastReceiver;
import com.xtify.sdk.api.XtifySDK;

public class XtifyNotifier extends XtifyBroadcastReceiver {
	
	static String TAG = XtifyNotifier.class.getName();
	
	private static final String Add_Log = "Adding to Xtify: ";
	private static final String Replace_Log = "Removing from Xtify: ";
	
	private static final String NOTIFICATION_TITLE = "com.xtify.sdk.NOTIFICATION_TITLE";
	private static final String NOTIFICATION_CONTENT = "com.xtify.sdk.NOTIFICATION_CONTENT";
	
	private NotificationManager mNotificationManager;
	
	@Override
	public void onMessage(Context context, Bundle msgExtras) {
	}
	
	@Override
	public void onRegistered(Context context) {
		// Each tag name is turned into its device-specific value before it is added, so an empty
		// tag list adds no tags.
		for (String tags : XtifyConstants.xtifyTagList) {
			XtifySDK.addTag(context, Utils.getXtifyValue(tags, context));
		}
	}
	
	@Override
	public void onC2dmError(Context context, String errorId) {
		Log.i(TAG, "ErrorId: " + errorId);
	}
}
