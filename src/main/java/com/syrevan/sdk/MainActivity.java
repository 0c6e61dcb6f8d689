/*
 * Unity host activity that logs the SDK version when created. It publishes itself in a static
 * field that the overlay and notification managers read as their Context.
 */
package com.syrevan.sdk;

import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

	public static MainActivity context = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("syrevanSDK", "syrevanSDK version:" + GetVersion());
		// Set after super.onCreate, so anything reading the field before then gets null.
		context = this;
	}

	public static String GetVersion()
	{
		return "2.0.0";
	}
	
	
}
