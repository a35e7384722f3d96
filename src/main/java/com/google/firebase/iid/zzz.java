/*
 * Pairs a KeyPair with a creation time and turns each key's encoded bytes into Base64 text. The
 * static zza, zzb and zzc read the public key string, the private key string and the time of a
 * given instance. Both equals and hashCode use the time and the two keys, so equal instances hash
 * alike.
 */
package com.google.firebase.iid;

import android.util.Base64;

import java.security.KeyPair;
import java.util.Arrays;

public final class zzz {
    public final KeyPair zzbr;
    public final long zzbs;

    public zzz(KeyPair keyPair, long creationTime) {
        this.zzbr = keyPair;
        this.zzbs = creationTime;
    }

    public static String zza(zzz pair) {
        return pair.zzv();
    }

    public static String zzb(zzz pair) {
        return pair.zzw();
    }

    public static long zzc(zzz pair) {
        return pair.zzbs;
    }

    private final String zzv() {
        // Flag 11 is URL_SAFE, NO_WRAP and NO_PADDING together (8 + 2 + 1), giving one unpadded
        // line with - and _ in place of + and /.
        return Base64.encodeToString(this.zzbr.getPublic().getEncoded(), 11);
    }

    private final String zzw() {
        return Base64.encodeToString(this.zzbr.getPrivate().getEncoded(), 11);
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof zzz)) {
            return false;
        }
        zzz that = (zzz) other;
        // Keys are compared with their own equals, so two distinct KeyPair objects with equal keys
        // and times match.
        return this.zzbs == that.zzbs && this.zzbr.getPublic().equals(that.zzbr.getPublic()) && this.zzbr.getPrivate().equals(that.zzbr.getPrivate());
    }

    public final long getCreationTime() {
        return this.zzbs;
    }

    public final KeyPair getKeyPair() {
        return this.zzbr;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.zzbr.getPublic(), this.zzbr.getPrivate(), Long.valueOf(this.zzbs)});
    }
}
