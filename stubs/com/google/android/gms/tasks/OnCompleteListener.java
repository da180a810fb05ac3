// Stand-in for the OnCompleteListener type used by Firebase (the real library is not served here).
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
