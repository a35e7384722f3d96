/*
 * Wraps the ContextHolder from app.print.context in a public mutable field.
 */
package holder;

import app.print.context.ContextHolder;

public class SettingsHolder {
    public ContextHolder contextHolder;

    public SettingsHolder(ContextHolder holder) {
        contextHolder = holder;
    }
}
