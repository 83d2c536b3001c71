package com.xtify.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Xtify push SDK's receiver (not served): a plain push stand-in. A broadcast with
 * action ACTION_MESSAGE is handed to onMessage with its extras, ACTION_REGISTERED to onRegistered,
 * ACTION_ERROR to onC2dmError with the extra "errorId".
 */
public abstract class XtifyBroadcastReceiver extends BroadcastReceiver
{
    public static final String ACTION_MESSAGE = "com.xtify.sdk.MESSAGE";
    public static final String ACTION_REGISTERED = "com.xtify.sdk.REGISTERED";
    public static final String ACTION_ERROR = "com.xtify.sdk.ERROR";

    public abstract void onMessage(Context context, android.os.Bundle msgExtras);

    public abstract void onRegistered(Context context);

    public abstract void onC2dmError(Context context, String errorId);

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (ACTION_MESSAGE.equals(action))
        {
            onMessage(context, intent.getExtras());
        }
        else if (ACTION_REGISTERED.equals(action))
        {
            onRegistered(context);
        }
        else if (ACTION_ERROR.equals(action))
        {
            onC2dmError(context, intent.getStringExtra("errorId"));
        }
    }
}
