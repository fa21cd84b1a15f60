// Stand-in for com.google.android.gms.tasks.OnSuccessListener (gms tasks, not in the registry).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
