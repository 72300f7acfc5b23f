/* Stand-in for the Play services tasks library, which Maven Central does not serve: only the members this app calls. */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
