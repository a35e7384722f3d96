package com.google.firebase.iid;

import androidx.annotation.NonNull;

import c.b.a.c.j.Continuation;
import c.b.a.c.j.Task;

/**
 * Throws away whatever the preceding task produced; the chained result is always null.
 */
public final class zzt implements Continuation {
    @Override
    public final Object then(@NonNull Task task) {
        return null;
    }

    public zzt(zzr source) {

    }
}
