/*
 * Runnable that, when run, tells its ImageListAdapter the data changed so attached lists redraw.
 */
package app.print.image;

public class AdapterRefreshTask implements Runnable {
    public final ImageListAdapter adapter;

    public AdapterRefreshTask(ImageListAdapter listAdapter) {
        super();
        this.adapter = listAdapter;
    }

    @Override
    public void run() {
        this.adapter.notifyDataSetChanged();
    }
}
