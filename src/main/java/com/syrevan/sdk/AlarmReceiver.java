/*
 * Turns a broadcast carrying title and message extras into a visible notification; the pre-API-21
 * alarm path in NotificationManager builds broadcasts with these extras.
 */
package com.syrevan.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.syrevan.sdk.managers.NotificationManager;

public class AlarmReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent alarmIntent) {
        Log.d("syrevanSDK", "AlarmReceiver onReceive") ;
        Bundle b = alarmIntent.getExtras();
        // A broadcast missing either extra, or holding null for it, is dropped without posting
        // anything.
        if (b != null && b.getString("title") != null && b.getString("message") != null) {
            new NotificationManager().createNotification(context, b.getString("title"), b.getString("message"));
        }
    }
}
