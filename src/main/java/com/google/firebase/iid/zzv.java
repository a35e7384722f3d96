/*
 * Binder interface with one method, which sends an Android Message.
 */
package com.google.firebase.iid;

import android.os.IInterface;
import android.os.Message;

public  interface zzv extends IInterface {
    void send(Message message);
}
