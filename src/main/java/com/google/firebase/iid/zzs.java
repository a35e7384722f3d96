/*
 * Defers one call: running it hands the stored Bundle and TaskCompletionSource to the zza method
 * of the zzr it was built with.
 */
package com.google.firebase.iid;

import android.os.Bundle;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class zzs implements Runnable {
    public final TaskCompletionSource zzbm;
    public final Bundle zzbl;
    public final zzr zzbk;

    public zzs(zzr dispatcher, Bundle data, TaskCompletionSource task) {
        zzbk = dispatcher;
        this.zzbl = data;
        this.zzbm = task;
    }

    @Override
    public final void run() {
        zzbk.zza(zzbl, zzbm);
    }
}
