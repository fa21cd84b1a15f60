// Stand-in for com.google.android.gms.tasks.Task (gms tasks, not in the registry): a task that is
// already done with its result, so a success listener runs at once.
package com.google.android.gms.tasks;

public class Task<TResult> {
    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        // Runs synchronously here; the real Task delivers the result on the main thread.
        listener.onSuccess(result);
        return this;
    }
}
