/*
 * Lists cloud storage services and, on a tap, records the chosen service and then either opens its
 * content list or first shows a terms agreement. The activity is the view for a presenter kept in
 * the process-wide ItemRegistry under a random key, and a recreated screen finds the same
 * presenter through the key saved in its state. The list click handler reads the presenter's
 * adapter, preferences and EULA texts directly, then calls back into showAgreement or
 * openServiceContents. The nested policy dialog loads HTML into a WebView and shows a progress
 * dialog until the page finishes. Its OK button swaps itself back for the agreement dialog held in
 * this activity's fields.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.notice.AnalyticsTracker;
import app.notice.SettingsStore;
import app.menu.ShareTextInfo;
import app.presenter.BasePresenter;
import app.ui.contract.ScanPresenter;
import app.ui.contract.ScanView;
import app.print.image.ImageListAdapter;
import app.print.image.ItemRegistry;
import app.printer.setup.CloudEulaPresenter;
import app.printer.dialog.AlertDialogBuilder;
import app.printer.dialog.NonCancelableProgressDialog;

import java.util.UUID;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment.CloudServiceAgreementFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment.MyDialogFragment;

public class CloudServiceListActivity extends ToolbarActivity implements ScanView{
    public ImageListAdapter adapter;
    public ListView serviceList;
    public TextView emptyMessage;
    public ScanPresenter presenter;
    public LinearLayout progressLayout;
    public static final String CANONICAL_NAME
            = CloudServiceListActivity.class.getCanonicalName();
    /**
     * Registry key made of CANONICAL_NAME followed by a random UUID; onSaveInstanceState stores it
     * under CANONICAL_NAME so onCreate can look the presenter up again.
     */
    public String presenterKey;
    /**
     * Chooses which settings key the tapped service is stored under: 0 uses the photo key, any
     * other value the document key; it is also forwarded to the content list.
     */
    public int target = 0;
    /**
     * These three fields are read by the policy dialogs' OK buttons, so they must be set before
     * either policy dialog is shown.
     */
    public Fragment agreementFragment;
    public Fragment useFragment;
    public Fragment privacyFragment;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_service_select);
        //ツールバーを設定
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.cloudstorage_service_list);
        setSupportActionBar(toolbar);
        Intent intent = getIntent();
        // Defaults to 0, the photo target, when the launching intent has no "target" extra;
        // DocumentSelectActivity passes 1.
        target = intent.getIntExtra("target", 0);

        serviceList = (ListView)findViewById(R.id.service_list);
        serviceList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        serviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CloudServiceListActivity activity = CloudServiceListActivity.this;
                int selectedTarget = activity.target;
                // The cast relies on the presenter being a CloudEulaPresenter, which is the only
                // type this activity constructs.
                CloudEulaPresenter eulaPresenter = (CloudEulaPresenter) activity.presenter;
                eulaPresenter.status = position;
                // The view is cleared in onDestroy, so a tap that arrives after that does nothing.
                if (eulaPresenter.view != null) {
                    // The item's body is used as the display name and its title as the service id;
                    // the name is kept in the "serviceName" preferences under "keyServiceName".
                    ShareTextInfo service = eulaPresenter.adapter.items.get(position);
                    String name = service.body;
                    SharedPreferences.Editor editor = eulaPresenter.context
                            .getSharedPreferences("serviceName", 0).edit();
                    editor.putString("keyServiceName", name.toString());
                    editor.apply();
                    String serviceId = service.title;
                    boolean needsAgreement = true;
                    // Each branch writes the service id under its key and then calls initStorage
                    // after the put.
                    if (selectedTarget == 0) {
                        SettingsStore store = SettingsStore.getInstance();
                        store.putTypedString("SelectedPhotoCloudService", serviceId, 1);
                        store.initStorage();
                    } else {
                        SettingsStore store = SettingsStore.getInstance();
                        store.putTypedString("SelectedDocumentCloudService", serviceId, 1);
                        store.initStorage();
                    }
                    // The agreement is shown again when the accepted EULA version differs
                    String acceptedVersion = eulaPresenter.prefs.getString("CloudSeviceEulaVersion", null);
                    // The agreement is skipped only when a stored version exists and equals the
                    // presenter's eulaVersion; a missing stored version (null) always leads to the
                    // agreement.
                    if (acceptedVersion != null && acceptedVersion.equals(eulaPresenter.eulaVersion)) {
                        needsAgreement = false;
                    }
                    if (needsAgreement) {
                        eulaPresenter.view.showAgreement(eulaPresenter.eulaText, eulaPresenter.privacyText);
                        return;
                    }
                    // Versions match, yet the content opens only when the acceptance flag is also
                    // true; saveEula runs before the content list is opened.
                    if (eulaPresenter.prefs.getBoolean("CloudServiceEulaAccept", false)) {
                        eulaPresenter.saveEula();
                        eulaPresenter.view.openServiceContents(name, serviceId);
                        return;
                    }
                    eulaPresenter.view.showAgreement(eulaPresenter.eulaText, eulaPresenter.privacyText);
                }
            }
        });

        // The adapter is built before the presenter because the CloudEulaPresenter constructor
        // takes it.
        adapter = new ImageListAdapter(this);
        serviceList.setAdapter(adapter);

        emptyMessage = (TextView) findViewById(R.id.empty);
        emptyMessage.setVisibility(View.INVISIBLE);

        progressLayout = (LinearLayout)findViewById(R.id.progressLayout);
        Context context = this.getApplicationContext();
        // A fresh start builds a presenter and registers it under a new key; a restored start
        // reuses the key from the bundle.
        if (savedInstanceState == null) {
            presenter = new CloudEulaPresenter(context, adapter);
            final StringBuilder sb = new StringBuilder();
            sb.append(CANONICAL_NAME);
            sb.append(UUID.randomUUID());
            presenterKey = sb.toString();
            final ItemRegistry itemRegistry = ItemRegistry.instance;
            itemRegistry.items.put(presenterKey, presenter);
        } else {
            presenterKey = savedInstanceState.getString(CANONICAL_NAME);
            final ItemRegistry itemRegistry = ItemRegistry.instance;
            final BasePresenter p = itemRegistry.findItem(presenterKey);
            // If nothing under the saved key is a ScanPresenter, a new presenter is built, but it
            // is not put back into the registry.
            if (p instanceof ScanPresenter) {
                presenter = (ScanPresenter) p;
            } else {
                presenter = new CloudEulaPresenter(context, adapter);
            }
        }
        // The view is attached only after the presenter is chosen in either branch, and before the
        // dialog fields are rebuilt below.
        presenter.attachView(this);
        // A recreated screen gets back the shown agreement or policy dialog under its tag, but
        // not these fields, which the dialogs swap: they are set again as showAgreement sets
        // them, keeping the dialog that came back.
        if (savedInstanceState != null) {
            FragmentManager fragments = getSupportFragmentManager();
            CloudEulaPresenter eulaPresenter = (CloudEulaPresenter) presenter;
            agreementFragment = fragments.findFragmentByTag("AGREEMENT_DIALOG");
            if (agreementFragment == null) {
                // With no agreement dialog came back, a fresh non-cancelable one is built, so a
                // policy dialog's OK button still has something to add.
                agreementFragment = new CloudServiceAgreementFragment();
                ((DialogFragment) agreementFragment).setCancelable(false);
            }
            useFragment = fragments.findFragmentByTag("CLOUD_USE_DIALOG");
            if (useFragment == null) {
                useFragment = CloudServiceUseAndPrivacyPolicyDialog.newInstance(
                        getString(R.string.agreement_title), eulaPresenter.eulaText, 0);
            }
            privacyFragment = fragments.findFragmentByTag("PRIVACY_POLICY_DIALOG");
            if (privacyFragment == null) {
                privacyFragment = CloudServiceUseAndPrivacyPolicyDialog.newInstance(
                        getString(R.string.privacy_title), eulaPresenter.privacyText, 1);
            }
        }


    }

    @Override
    public void onDestroy() {
        ((CloudEulaPresenter)presenter).view = null;
        if (isFinishing()) {
            final ItemRegistry itemRegistry = ItemRegistry.instance;
            itemRegistry.items.remove(presenterKey);
        }
        super.onDestroy();
    }


    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the getString(CANONICAL_NAME) read in onCreate.
        outState.putString(CANONICAL_NAME, presenterKey);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records the screen event on every resume, not only on creation.
        AnalyticsTracker.trackEvent("CloudServiceList");
        presenter.onStop();
    }

    @Override
    public void openServiceContents(String selectedName, String selectedServiceId) {
        Intent intent = new Intent(CloudServiceListActivity.this,
                CloudContentListActivity.class);
        intent.putExtra("target", target);
        intent.putExtra("selected.name", selectedName);
        intent.putExtra("selected.service.id", selectedServiceId);
        intent.putExtra("selected.entry.id", "");
        startActivity(intent);
    }

    @Override
    public void showErrorAndExit() {
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
        AlertDialog alertDialog = alertDialogBuilder
                .setTitle(null)
                .setMessage(R.string.error_system_error)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        finish();
                    }
                })
                .create();
        alertDialog.show();
    }

    @Override
    public void showAgreement(String eulaText, String privacyText) {
        // The agreement is not cancelable. The two policy dialogs are built here (and again in
        // onCreate when the screen is recreated), not shown.
        // Their OK buttons remove them and re-add agreementFragment, so these fields must be set
        // before either one appears.
        DialogFragment agreement = new CloudServiceAgreementFragment();
        agreement.setCancelable(false);
        agreementFragment = agreement;
        String country = this.getResources().getString(R.string.agreement_title);
        String privacy = this.getResources().getString(R.string.privacy_title);
        useFragment = CloudServiceUseAndPrivacyPolicyDialog.newInstance(country, eulaText, 0);
        privacyFragment = CloudServiceUseAndPrivacyPolicyDialog.newInstance(privacy, privacyText, 1);
        // Only the agreement is added, under the AGREEMENT_DIALOG tag that onCreate looks up on
        // recreation; commit runs asynchronously.
        this.getSupportFragmentManager().beginTransaction().add(agreement, "AGREEMENT_DIALOG").commit();
    }

    @Override
    public void showEmptyState(){
        serviceList.setVisibility(View.INVISIBLE);
        emptyMessage.setVisibility(View.VISIBLE);
        emptyMessage.setText(R.string.error_cloudstorage_no_service_msg);
    }

    @Override
    public void hideEmptyMessage() {
        emptyMessage.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showCloudErrorAndExit() {
        // Records the connection error event first, then shows a message whose OK button finishes
        // the activity.
        AnalyticsTracker.trackEvent("CloudConnectionError");
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
        AlertDialog alertDialog = alertDialogBuilder
                .setTitle(null)
                .setMessage(R.string.error_cloudstorage_connection)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        finish();
                    }
                })
                .create();
        alertDialog.show();
    }

    @Override
    public void showImageSourceDialog() {
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
        AlertDialog alertDialog = alertDialogBuilder.setTitle(null)
                .setMessage(R.string.cloudstorage_file_save_check)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        finish();
                    }
                })
                .create();
        alertDialog.show();
    }

    @Override
    public void showLoading() {
        // Does nothing while progressLayout is null.
        if(progressLayout != null)
            progressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        if(progressLayout != null){
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A policy dialog for the terms of use (type 0) or the privacy policy (type 1); the title,
     * HTML body and type travel in its arguments bundle.
     */
    public static class CloudServiceUseAndPrivacyPolicyDialog extends MyDialogFragment {

        public String title;
        public String agreementText;

        /**
         * The values go into the arguments, which onCreateDialog reads, rather than into the
         * fields.
         */
        public static CloudServiceUseAndPrivacyPolicyDialog newInstance(String title, String agreementText, int type) {
            CloudServiceUseAndPrivacyPolicyDialog frag = new CloudServiceUseAndPrivacyPolicyDialog();
            Bundle args = new Bundle();
            args.putString("agreement_title", title);
            args.putString("agreement_string", agreementText);
            args.putInt("dialog_type", type);
            frag.setArguments(args);
            return (frag);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            // The fields are filled only from a saved state; onCreateDialog does not read them.
            if (savedInstanceState != null) {
                this.title = savedInstanceState.getString("agreement_title");
                this.agreementText = savedInstanceState.getString("agreement_string");
            }
            super.onActivityCreated(savedInstanceState);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String title = getArguments().getString("agreement_title");
            String bodyText = getArguments().getString("agreement_string");
            int dialogType = getArguments().getInt("dialog_type");
            // The type picks the analytics event; values other than 0 and 1 record none.
            if (dialogType == 0){
                AnalyticsTracker.trackEvent("CloudUseAgreement");

            } else if (dialogType == 1) {
                AnalyticsTracker.trackEvent("CloudPrivacyPolicy");
            }
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.user_agreement_dialog,null);
            WebView agreementTextView = (WebView) view.findViewById(R.id.user_agreement_webview);
            // The host must be a CloudServiceListActivity, because the OK button reads its
            // useFragment, privacyFragment and agreementFragment.
            final CloudServiceListActivity hostActivity = (CloudServiceListActivity)getActivity();

            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getActivity());


            final int type = dialogType;
            alertDialogBuilder.setTitle(title).setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // In one transaction the matching policy dialog is removed and the agreement
                    // is re-added under AGREEMENT_DIALOG; any other type builds a transaction that
                    // is never committed.
                    FragmentTransaction changeDialog = hostActivity.getSupportFragmentManager().beginTransaction();
                    if(type == 0){
                        changeDialog.remove(hostActivity.useFragment).add(hostActivity.agreementFragment, "AGREEMENT_DIALOG").commit();
                    } else if (type == 1){
                        changeDialog.remove(hostActivity.privacyFragment).add(hostActivity.agreementFragment, "AGREEMENT_DIALOG").commit();
                    }
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.setView(view, 0, 0, 0, 0);
            alertDialogBuilder.setView(view);

            // The fragment returns this progress dialog as its own dialog; the alert with the
            // WebView is shown separately, once the page has loaded.
            NonCancelableProgressDialog progressDialog = new NonCancelableProgressDialog(this.getContext());
            progressDialog.setMessage(this.getString(R.string.loading_msg));

            // Fit the text to the view and keep the WebView from scrolling horizontally
            agreementTextView.setInitialScale(90);
            agreementTextView.getSettings().setDefaultFontSize(48);
            agreementTextView.setHorizontalScrollBarEnabled(false);
            agreementTextView.getSettings().setLoadWithOverviewMode(true);

            // Pins every move, up and cancel event to the x where the touch went down, so drags
            // scroll only vertically; returning false leaves the event to the WebView.
            agreementTextView.setOnTouchListener(new View.OnTouchListener() {
                private float lastX;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            lastX = event.getX();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            event.setLocation(lastX, event.getY());
                            break;
                        case MotionEvent.ACTION_UP:
                            event.setLocation(lastX, event.getY());
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            event.setLocation(lastX, event.getY());
                            break;
                    }
                    return false;
                }
            });

            agreementTextView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // Loading ends by swapping the progress dialog for the alert; the alert is
                    // shown directly, not through a fragment.
                    progressDialog.dismiss();
                    alertDialog.show();

                }
            });

            // The body is HTML text loaded with a null base URL, so no page is fetched;
            // onPageFinished then fires and shows the alert.
            agreementTextView.loadDataWithBaseURL(null, bodyText, "text/html", "UTF-8", null);

            return progressDialog;

        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            // Saves the fields under the same keys that the arguments use, and onActivityCreated
            // reads them back.
            outState.putString("agreement_title", this.title);
            outState.putString("agreement_string", this.agreementText);
            super.onSaveInstanceState(outState);

        }

    }

}
