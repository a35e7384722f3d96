/*
 * Keeps the Application passed to the constructor, cast to MyApplication; any other Application
 * subclass fails the cast, and the ClassCastException propagates out of the constructor.
 */
package app.di;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;

/**
 * App holder
 */
public class AppHolder implements AppComponent {
    public static final Object LOCK = new Object();

    @Nullable
    public MyApplication application;

    public AppHolder(@NonNull final Application application) {
        try {
            this.application = (MyApplication) application;
        } catch (ClassCastException exception) {
            throw exception;
        }
    }
}
