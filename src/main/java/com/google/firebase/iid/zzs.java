package com.google.firebase.iid;

import android.os.Bundle;

import c.b.a.c.j.h_2;

/**
 * Runs zzbk.zza with the stored data and task when an executor picks it up, rather than on the
 * caller's thread.
 */
public final class zzs implements Runnable {
    public final h_2 zzbm;
    public final Bundle zzbl;
    public final zzr zzbk;

    public zzs(zzr dispatcher, Bundle data, h_2 task) {
        zzbk = dispatcher;
        this.zzbl = data;
        this.zzbm = task;
    }

    @Override
    public final void run() {
        zzbk.zza(zzbl, zzbm);
    }
}
