package com.google.firebase.iid;

import android.os.Bundle;

import androidx.annotation.NonNull;

import c.b.a.c.j.Continuation;
import c.b.a.c.j.RuntimeExecutionException;
import c.b.a.c.j.Task;
import c.b.a.c.j.a0;

import java.io.IOException;
import java.util.concurrent.CancellationException;

public final class zzu implements Continuation {
    public final zzr zzbn;

    public zzu(zzr source) {
        this.zzbn = source;
    }

    @Override
    public final Object then(@NonNull Task task) {
        try {
            Object tempObj;
            a0 task2 = (a0) task;
            // Cancellation is checked before any stored failure, and a failure before the result,
            // so only one outcome ever reaches the caller.
            synchronized (task2.a) {
                c.a.a.b.a_2.q(task2.c_4, "Task is not yet complete");
                if (task2.d) {
                    throw new CancellationException("Task is already canceled.");
                } else if (IOException.class.isInstance(task2.f)) {
                    throw (Throwable) IOException.class.cast(task2.f);
                } else if (task2.f != null) {
                    throw new RuntimeExecutionException(task2.f);
                } else {
                    tempObj = task2.e;
                }
            }

            return zzr.zza(zzbn, (Bundle) tempObj);
        } catch (Throwable thrown) {
            // Rethrown unchecked because then() does not declare IOException.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
