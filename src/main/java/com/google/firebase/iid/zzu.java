/*
 * Continuation that reads a finished task's result as a Bundle and returns what the static zzr.zza
 * gives for it and the zzr held here.
 */
package com.google.firebase.iid;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.io.IOException;

public final class zzu implements Continuation {
    public final zzr zzbn;

    public zzu(zzr source) {
        this.zzbn = source;
    }

    @Override
    public final Object then(@NonNull Task task) {
        try {
            // An IOException failure is rethrown as is; the Tasks library wraps any other failure
            // in RuntimeExecutionException.
            Object tempObj = task.getResult(IOException.class);

            return zzr.zza(zzbn, (Bundle) tempObj);
        } catch (Throwable thrown) {
            // Rethrows unwrapped so a checked IOException leaves then, which declares none.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
