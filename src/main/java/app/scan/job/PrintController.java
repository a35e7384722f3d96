/*
 * ContextBase subclass that adds nothing beyond passing the context on.
 */
package app.scan.job;

import android.content.Context;

import app.device.base.ContextBase;

public class PrintController extends ContextBase {

    public PrintController(Context context) {
        super(context);
    }
}
