// Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase, not in the registry): the
// SDK builds it by reflection from an app's FirebaseInstanceId and calls nothing on it.
package com.google.firebase.messaging;

import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseMessaging {
    private FirebaseMessaging(FirebaseInstanceId instanceId) {
    }
}
