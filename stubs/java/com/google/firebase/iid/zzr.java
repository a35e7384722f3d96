package com.google.firebase.iid;

import android.os.Bundle;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;

/**
 * Stand-in for the request dispatcher (zzr) of the older firebase-iid that the bundled zzs/zzu
 * call; firebase-iid 21.1.0 no longer holds it. There is no Google Play services instance-ID
 * service to send to, so a request fails the way it does on a device without Play services.
 */
public final class zzr {

    /**
     * Sends the request data and completes the task with the service's reply.
     */
    public final void zza(Bundle data, TaskCompletionSource<Bundle> task) {
        task.setException(new IOException("SERVICE_NOT_AVAILABLE"));
    }

    /**
     * Reads the token out of the service's reply; an error reply or no reply throws IOException.
     */
    public static String zza(zzr rpc, Bundle response) throws IOException {
        if (response == null) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        String token = response.getString("registration_id");
        if (token != null) {
            return token;
        }
        String unregistered = response.getString("unregistered");
        if (unregistered != null) {
            return unregistered;
        }
        String error = response.getString("error");
        if ("RST".equals(error)) {
            throw new IOException("INSTANCE_ID_RESET");
        }
        throw new IOException(error != null ? error : "SERVICE_NOT_AVAILABLE");
    }
}
