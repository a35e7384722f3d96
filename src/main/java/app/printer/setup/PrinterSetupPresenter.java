/*
 * Drives a file-selection screen that starts requests through a PrinterConnectionHandler and signs
 * out through the shared cloud library. The constructor stores the url and token as printerId and
 * printerAddress and wires RegisterListener, ConnectionListener and SearchListener back to this
 * presenter. onStop refreshes the view, starts a request when the list is empty and records an
 * open event. onPause cancels the session. reload and startSearch lead to sign-out, and
 * updateSelection marks items from a list of URIs.
 */
package app.printer.setup;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import app.printer.model.EventNames;
import app.presenter.PresenterView;
import app.ui.contract.PrintPresenter;
import app.ui.contract.PrintView;
import app.print.image.FileListAdapter;
import app.menu.ShareInfo;
import app.campaign.CampaignNotifier;
import cloud.valvolia.ccs.CloudServiceClient;
import cloud.valvolia.ccs.SignOutHandler;
import wifi.pairing.session.PrinterConnectionHandler;
import app.print.context.PrinterHelper;
import app.gallery.bitmap.ImageItem;

public class PrinterSetupPresenter extends PrintPresenter {
    /**
     * RUNNING lasts while the request from onStop is outstanding. onPause turns RUNNING into
     * CANCELED and leaves IDLE alone.
     */
    public enum State { IDLE, RUNNING, CANCELED }

    public String printerId;
    public String printerAddress;
    /**
     * Passed to startRequest; reset to 1 on every attach.
     */
    public int attempts = 1;

    /**
     * Holds the campaignId. 0 selects the selectImagesOpen event in onStop; any other value
     * selects documentListOpen.
     */
    public int mode = 0;
    public CampaignNotifier reporter;
    public ArrayList<ImageItem> devices = null;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean enabled = true;
    /**
     * While set, onStop starts no request even if the list is empty.
     */
    public boolean busy;
    public State state = State.IDLE;

    @NonNull public final CloudServiceClient client;
    public final PrinterConnectionHandler cloudSession;
    public PrinterConnectionHandler.SessionEventListener registerListener
            = new RegisterListener(this);
    public CloudServiceClient.FolderCallback connectionListener
            = new ConnectionListener(this);
    public CloudServiceClient.SignOutCallback searchListener
            = new SearchListener(this);

    @Nullable public PrintView view;
    public Menu menu;
    public FileListAdapter fileList;

    public PrinterSetupPresenter(Context context, final FileListAdapter adapter,
                                 final int campaignId, final String url,
                                 final String token, final CampaignNotifier notifier) {
        this.fileList = adapter;
        this.printerId = url;
        this.printerAddress = token;
        this.mode = campaignId;

        this.client = new CloudServiceClient(context);
        // cloudSession shares client and reports to registerListener, which field initialization
        // has already set.
        this.cloudSession = new PrinterConnectionHandler(this.client, this.registerListener);

        PrinterHelper.initImageCache(context);

        this.reporter = notifier;
    }

    @Override
    public void attachView(@NonNull PrintView view) {
        this.view = view;
        this.attempts = 1;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void onPause() {
        // The session is cancelled on every pause, whether or not a request is running.
        this.cloudSession.session.cancel();
        if (State.RUNNING == this.state) {
            this.state = State.CANCELED;
        }
        if (null != this.view) {
            view.dismissProgressDialog();
        }
    }

    @Override
    public void onStop() {
        // state is reset first and becomes RUNNING again only below, so a request cancelled by
        // onPause is restarted only if the list is still empty.
        this.state = State.IDLE;
        if (null != this.view) {
            this.view.refreshList();
            this.view.updateSelectionCount(this.fileList.getSelectedCount());
        }
        // Example: with 0 items and busy false, a request starts with the current attempts and
        // mode; with 3 items nothing is requested.
        if ((0 >= this.fileList.getCount()) && !this.busy) {
            this.state = State.RUNNING;
            this.cloudSession.startRequest(this.printerId, this.printerAddress, this.attempts, this.mode);
            if (null != this.view) {
                view.showLoading();
            }
        }
        if (0 == this.mode) {
            this.reporter.triggerCampaign(EventNames.selectImagesOpen);
        } else {
            this.reporter.triggerCampaign(EventNames.documentListOpen);
        }
    }

    @Override
    public void reload() {
        if (null == this.view) {
            return;
        }

        // Any selection opens the item action dialog; only with nothing selected does a sign-out
        // search start.
        if (0 < this.fileList.getSelectedCount()) {
            this.view.showItemActionDialog(0, null, null);
        } else {
            startSearch();
        }
    }

    public final void startSearch() {
        if (null == this.view) {
            return;
        }

        // canceled is cleared before each new sign-out request, and the client is marked
        // unauthorized whatever its outcome.
        this.client.cancelled = false;
        this.client.isAuthorized = false;
        // SignOutHandler carries client, searchListener and printerId. CompleteRunnable and
        // StartRunnable, which hold a SearchListener, dismiss the progress dialog shown next.
        CloudServiceClient.ccsLibrary.logout(this.printerId,
                new SignOutHandler(this.client, this.searchListener, this.printerId));
        this.view.showProgressDialog();
    }

    public final void updateSelection(@NonNull List<Uri> selection) {
        if (null == this.view) {
            return;
        }
        // Each item's hasThumbnail becomes true exactly when its uri is in selection, so items
        // left out are cleared. Every item must be a ShareInfo or the cast fails, and
        // List.contains scans selection once per item.
        for (int index = 0; index < this.fileList.getCount(); index++) {
            final ShareInfo icon = (ShareInfo) this.fileList.getItem(index);
            if (selection.contains(icon.uri)) {
                icon.hasThumbnail = true;
            } else {
                icon.hasThumbnail = false;
            }
        }
        this.view.updateSelectionCount(this.fileList.getSelectedCount());
        view.refreshList();
    }

}
