/*
 * Fetches the install referrer through the Install Referrer library and caches it in static state
 * for later reads. Init opens an asynchronous connection. Its listener stores the referrer string
 * only on an OK response and then ends the connection; other responses are only logged. Until that
 * callback succeeds, getInstallReferrer returns an empty string, so a caller reading it right
 * after Init sees empty.
 */
package com.syrevan.sdk.managers;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

public class InstallerReferrerManager {

    private static InstallReferrerClient mReferrerClient;
    private static String installReferrer;

    public static String getInstallReferrer() { return (installReferrer == null) ? "" : installReferrer; }

    public static void Init(Context context)
    {
        // A repeated Init ends the earlier client before it is replaced.
        if (mReferrerClient != null) {
            mReferrerClient.endConnection();
        }
        mReferrerClient = InstallReferrerClient.newBuilder(context).build();
        mReferrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            // Written from the library's callback thread; a RemoteException leaves
                            // the previous value, null or an earlier referrer, in place.
                            installReferrer = mReferrerClient.getInstallReferrer().getInstallReferrer();
                            Log.d("syrevanSDK", "Install Referrer: " + installReferrer);

                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        // The referrer is kept above, so the service is unbound.
                        mReferrerClient.endConnection();
                        break;
                    // Failure responses only log, leaving installReferrer unchanged and the client
                    // connection as it stands.
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        Log.d("syrevanSDK", "InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        Log.d("syrevanSDK", "InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE");
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                Log.d("syrevanSDK","InstallReferrerClient.onInstallReferrerServiceDisconnected");
            }
        });

    }

}
