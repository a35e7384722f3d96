/*
 * Hides loading, then starts authorization with the captured message, reaching the view through
 * the error listener's owner chain.
 */
package app.printer.setup;

public class ShowMessageTask implements Runnable {
    public final ErrorCodeListener owner;
    public final String message;

    public ShowMessageTask(ErrorCodeListener owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        owner.owner.presenter.view.hideLoading();
        owner.owner.presenter.view.startAuthorization(message);
    }
}
