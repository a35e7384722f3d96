/*
 * Forwards each delivered request result to a single replaceable listener on the shared INSTANCE;
 * while no listener is set, results are dropped.
 */
package app.print.layout.image.listener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.bitmap.callback.ResultCallback;
import app.bitmap.callback.holder.RequestHolder;

public class ImageCreatorNotifier extends ResultCallback {

    public interface PrintImageCreatorListener {
        void printImageCreatorNotify(@NonNull ImageCreatorNotifier imageCreatorNotfier
                , @Nullable RequestHolder requestHolder);
    }

    public static final @NonNull ImageCreatorNotifier INSTANCE = new ImageCreatorNotifier();

    public @Nullable PrintImageCreatorListener listener;

    @Override
    public void deliver(@Nullable RequestHolder requestHolder) {
        // Reading the field once into a local means a listener cleared between the check and the
        // call cannot cause a NullPointerException.
        PrintImageCreatorListener listenerTemp = listener;
        if (listenerTemp != null) {
            listenerTemp.printImageCreatorNotify(this, requestHolder);
        }
    }
}
