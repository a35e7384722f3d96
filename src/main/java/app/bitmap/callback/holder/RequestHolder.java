/*
 * Per-request record shared by DecodeTask and the callbacks: the id, a weak callback reference,
 * input params, result and status.
 */
package app.bitmap.callback.holder;

import android.util.SparseArray;

import androidx.annotation.Nullable;

import app.bitmap.BitmapResult;
import app.bitmap.callback.ResultCallback;

import java.lang.ref.WeakReference;

public class RequestHolder {

    public final int requestId;

    @Nullable
    public WeakReference<ResultCallback> callbackRef;

    /** 0: 완료, 1: 진행 중, 2: 실패 */
    public int state;

    @Nullable
    public SparseArray<Object> params;

    @Nullable
    public BitmapResult result;

    /**
     * A new holder starts in state 1, and reqWidth is not kept.
     */
    public RequestHolder(int id, int reqWidth) {
        requestId   = id;
        state       = 1;
    }
}
