/*
 * Holds an id and a token fixed at construction and returns them unchanged as an InstanceIdResult.
 */
package com.google.firebase.iid;

public final class zzx implements InstanceIdResult {
    public final String zzbp;
    public final String zzbq;

    public zzx(String id, String token) {
        this.zzbp = id;
        this.zzbq = token;
    }

    @Override
    public final String getId() {
        return this.zzbp;
    }

    @Override
    public final String getToken() {
        return this.zzbq;
    }
}
