package com.bralador.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bralador.mobile.event.ConnectedEvent;
import com.bralador.mobile.event.ConnectionLostEvent;

/**
 * Registered by Application while the app is in the foreground for CONNECTIVITY_ACTION: posts a
 * ConnectedEvent when the device has a network again and a ConnectionLostEvent when it has none.
 */
public class NetworkConnectionBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
        {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info != null && info.isConnected())
        {
            Base.postEvent(new ConnectedEvent());
        }
        else
        {
            Base.postEvent(new ConnectionLostEvent());
        }
    }
}
