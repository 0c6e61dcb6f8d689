// Stand-in of the Play Store's install-referrer service, not the Play Store's code: the store can't
// be had here. Its binder answers the installreferrer client with the referrer that it was given
// when the app was installed, under the key that the client reads.
package com.google.android.finsky.externalreferrer;

import android.os.Bundle;

public class GetInstallReferrerService extends IGetInstallReferrerService.Stub {

    private final String installReferrer;

    public GetInstallReferrerService(String installReferrer) {
        this.installReferrer = installReferrer;
    }

    @Override
    public Bundle c(Bundle request) {
        Bundle details = new Bundle();
        details.putString("install_referrer", installReferrer);
        return details;
    }
}
