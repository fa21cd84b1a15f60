// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase, not in the registry): there is
// no FCM here, so the token is made from the app's package and sender id (the same pair always
// gets the same token, 114 characters long).
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
    private final FirebaseApp app;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseInstanceId getInstance(FirebaseApp app) {
        // Makes a new object on each call; the real one keeps one instance per app.
        return new FirebaseInstanceId(app);
    }

    public Task<InstanceIdResult> getInstanceId() {
        String seed = app.getApplicationContext().getPackageName() + ":" + app.getOptions().getGcmSenderId();
        final StringBuilder token = new StringBuilder("APA91b");
        for (int i = 0; i < 3; i++) token.append(UUID.nameUUIDFromBytes((seed + i).getBytes()));
        return new Task<InstanceIdResult>(new InstanceIdResult() {
            @Override
            public String getToken() {
                return token.toString();
            }
        });
    }
}
