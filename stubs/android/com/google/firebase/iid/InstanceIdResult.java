// Stand-in for com.google.firebase.iid.InstanceIdResult (Firebase, not in the registry).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
