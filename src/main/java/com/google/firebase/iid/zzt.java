/*
 * Continuation that ignores the finished task and always returns null; the zzr passed to its
 * constructor is not kept.
 */
package com.google.firebase.iid;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public final class zzt implements Continuation {
    @Override
    public final Object then(@NonNull Task task) {
        return null;
    }

    public zzt(zzr source) {

    }
}
