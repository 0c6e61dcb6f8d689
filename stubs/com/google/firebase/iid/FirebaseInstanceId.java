// Stand-in of Firebase's instance-ID service, not Firebase's code: Firebase's server can't be had
// here, so the one instance makes its token itself, a random UUID, once, and hands it out through a
// real play-services Task.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(new InstanceIdResult(token));
    }
}
