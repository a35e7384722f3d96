/*
 * Forwards a view click to a ClickAction along with the position fixed at construction. This lets
 * one action serve many items, each wrapped in its own listener.
 */
package h.a.a.b.a.c.x.listeners;

import android.view.View;

public final class ClickListener implements View.OnClickListener {

    public final ClickAction listener;
    public final int position;

    public ClickListener(ClickAction clickAction, int position) {
        this.listener = clickAction;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        this.listener.onClickAt(this.position, view);
    }

    public interface ClickAction {
        void onClickAt(int position, View view);
    }
}
