/*
 * Opens a local document from the launch intent as a PDF and converts it while a progress dialog
 * is shown. onCreate classifies the MIME type, records PDF use for the current printer, and calls
 * tryOpenDocument. On success a LocalFileLoadTask runs on a new thread. If a password is needed or
 * was wrong, a password dialog calls tryOpenDocument again with the input. Render callbacks arrive
 * off the UI thread and post progress updates with runOnUiThread into a bar with a maximum of
 * 1000. Cancelling sets a flag on both the activity and the converter, and onResume and onPause
 * acquire and release the shared ConverterSession in pairs.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import app.notice.AnalyticsTracker;
import app.notice.SettingsStore;
import app.print.render.PdfRenderer;
import app.ui.listener.LocalFileLoadTask;
import app.print.image.ImageUtil;
import app.device.printer.PrinterManager;
import app.gallery.ConverterSession;
import app.printer.dialog.AlertDialogBuilder;
import app.printer.dialog.NonCancelableProgressDialog;

import jp.co.fenrovex.android.genie.pdf.PDFException;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

@SuppressLint("NewApi")
public class LocalFileConverterActivity extends ToolbarActivity
    implements PdfRenderer.RenderCallback {

  /**
   * Used as the progress bar maximum and as the scale that render progress is mapped onto.
   */
  private static final int RENDER_UI_UPDATE_INTERVAL = 1000;

  /**
   * Cancellation flag, shared with the load task through the activity reference and with the
   * converter's own cancelled field.
   */
  public boolean cancelled = false;
  public int fileType;
  public Uri documentUri;

  public String openPassword;
  public String selectedServiceId;
  public boolean cloudPrint;
  public boolean conversionDone;

  /**
   * Page count reported by the last onPageRendered call.
   */
  public int totalPages;
  public boolean passwordRequired;
  public ProgressDialog mProgressDialog;

  public PdfRenderer converter;

  /**
   * Static entry points that let the load task and listeners reach these instance methods.
   */
  public static void requestErrorDialog(LocalFileConverterActivity activity, int msgId) {
    activity.showErrorDialog(msgId);
  }

  public static boolean requestOpenDocument(LocalFileConverterActivity activity, String password) {
    return activity.tryOpenDocument(password);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // A recreated instance is not resumed: the saved state is cleared and the activity finishes at
    // once.
    if(savedInstanceState != null){
      savedInstanceState.clear();
      super.onCreate(savedInstanceState);
      finish();
      return;
    }

    // Passing null means no saved view or fragment state is restored for a fresh start.
    super.onCreate(null);
    setContentView(R.layout.activity_doc_conv);

    final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.app_title_doc_conv);
    setSupportActionBar(toolbar);

    Intent i = getIntent();

    skipPrinterCheck = getMiscParams(i).skipPrinterCheck;
    documentUri = getPrintParams(i).uri;
    cloudPrint = i.getBooleanExtra("is.cloud.print", false);
    if (cloudPrint) {
      selectedServiceId = i.getStringExtra("selected.service.id");
    }

    final SettingsStore settings = SettingsStore.getInstance();

    String mimeType = ImageUtil.getMimeTypeOfUri(getContentResolver(), documentUri);
    fileType = ImageUtil.getMimeTypeCode(mimeType);
    // Type code 1 records the current printer's display name under DocConvLocalPDF; codes 2 to 4
    // are kept as they are; any other code becomes 0.
    switch(fileType) {
      case 1:
        PrinterManager pm = new PrinterManager(this);
        printer.device.DeviceInfo p = pm.getCurrentPrinter();
        String printerMdl =  SettingsStore.getPrinterDisplayName(p);

        settings.putTypedString(
            "DocConvLocalPDF",
            printerMdl,
            1);
        settings.initStorage();
        break;

      case 2:
      case 3:
      case 4:
        break;

      default:
        fileType = 0;
    }

    // The conversion starts only when the document opened without error; otherwise tryOpenDocument
    // has already shown a dialog.
    if (tryOpenDocument(null) == true){
      showProgressDialog();
      Thread t = new Thread(new LocalFileLoadTask(this));
      t.start();
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    ImageUtil.ensureStorageDirs(this);
    final ConverterSession session =
        ConverterSession.getInstance(getApplicationContext());
    // Acquired on every resume and released in onPause, so the acquire and release calls stay
    // paired.
    session.acquire();

    AnalyticsTracker.trackScreen("LocalFileConvert");
  }

  @Override
  public void onBackPressed() {
    // Back key is disabled during conversion... do nothing.
  }

  @Override
  public void onPause() {
    super.onPause();

    // When finishing, the dialog is dismissed and both cancel flags are raised, so the load task
    // can stop.
    if (finishRequested == true) {
      if (mProgressDialog != null
          && mProgressDialog.isShowing()) {
        mProgressDialog.dismiss();
        mProgressDialog = null;
      }

      cancelled = true;
      if (converter != null) {
        converter.cancelled = true;
      }
    }

    final ConverterSession session = ConverterSession.getInstance(getApplicationContext());

    session.release();
  }

  @Override
  public void onAttachedToWindow(){
    super.onAttachedToWindow();
    Window window = getWindow();
    window.setFormat(PixelFormat.RGBA_8888);
  }
  @Override
  public void onRenderProgress(int total, final int current) {
    final int maxProgress = total;
	runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (mProgressDialog != null) {
          // Integer arithmetic. For example, with total 3, 1000 / 3 is 333, so current 2 gives
          // 666.
          mProgressDialog.setProgress(RENDER_UI_UPDATE_INTERVAL / maxProgress * current);
        }
      }
    });
  }

  @Override
  public void onRenderFinished() {
    conversionDone = true;
  }


  /**
   * Builds a new PdfRenderer on every attempt, replacing the previous one, and returns true only
   * if the open succeeded. openPassword is stored only after a successful open with a password. A
   * missing password or a print restriction shows the first prompt, a wrong password shows the
   * retry prompt, and any other PDF error shows an error dialog that finishes the activity.
   */
  public final boolean tryOpenDocument(String password) {
    converter = new PdfRenderer(this);

    try {
      if (password == null) {
        converter.openPdf(getContentResolver(), documentUri, null);
      } else {
        converter.openPdf(getContentResolver(), documentUri, password);
        openPassword = password;
      }
      return true;

    } catch (PDFException e) {
      PDFException.ErrorCode errCode = e.getErrorCode();
      if (errCode == PDFException.ErrorCode.CNPL_ERROR_OPEN_PASSWORD_NEEDED ||
          errCode == PDFException.ErrorCode.CNPL_ERROR_PRINT_NOT_ALLOWED) {
        passwordRequired = true;
        showPasswordDialog(true);
      } else if (errCode == PDFException.ErrorCode.CNPL_ERROR_PASSWORD_WRONG) {
        showPasswordDialog(false);
      } else {
        showErrorDialog(R.string.dialog_jpeg2000_msg);
      }
    }
    return false;
  }

  /**
   * first selects the initial prompt text; false selects the retry text. OK retries the open and,
   * on success, starts the load thread; Cancel finishes the activity.
   */
  public final void showPasswordDialog(boolean first) {
    LayoutInflater inflater = getLayoutInflater();
    View customView = inflater.inflate(R.layout.dialog_pdf_password, null);

    final EditText passwordInput =
        (EditText) customView.findViewById(R.id.password);

    int msgId = (first) ?
        R.string.doc_conv_msg_password_prompt :
        R.string.doc_conv_msg_password_prompt_retry;
    AlertDialog ad = new AlertDialogBuilder(this)
      .setMessage(msgId)
      .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          Editable value = passwordInput.getText();
          String userInput =
              (value != null) ? value.toString() : "";

          // Passwordが入力されたらDocument読み込みからやり直し
          if (tryOpenDocument(userInput)) {
            showProgressDialog();
            Thread t = new Thread(new LocalFileLoadTask(LocalFileConverterActivity.this));
            t.start();
          }
        }

      })
      .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Cancelが選択されたら終了する
          finish();
        }

      })
      .create();
    ad.setView(customView, 0, 0, 0, 0);
    ad.show();
  }

  public final void showProgressDialog() {
    // Clears any earlier cancel before a new conversion starts.
    cancelled = false;

    mProgressDialog = new NonCancelableProgressDialog(this);
    mProgressDialog.setMessage(getString(R.string.doc_conv_msg_converting));
    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    // A null number format hides the count text, so the bar shows only the fraction.
    mProgressDialog.setProgressNumberFormat(null);
    mProgressDialog.setMax(RENDER_UI_UPDATE_INTERVAL);
    // The null message only creates the button. The real click listener is attached in onShow, so
    // pressing Cancel does not dismiss the dialog and the activity can show the canceling message.
    mProgressDialog.setButton(
        AlertDialog.BUTTON_NEGATIVE, getString(R.string.btn_cancel), (Message) null);

    mProgressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {
        mProgressDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
          .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              cancelled = true;
              if (mProgressDialog != null) {
                converter.cancelled = true;
                mProgressDialog.setMessage(
                    getString(R.string.doc_conv_msg_canceling));
                // The button is disabled so cancel is sent only once while the conversion stops.
                mProgressDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                  .setEnabled(false);
              }
            }
          });
      }
    });

    mProgressDialog.show();

  }

  public final void showErrorDialog(int msgId) {
    new AlertDialogBuilder(this)
      .setMessage(msgId)
      .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          finish();
        }
      })
      .show();
  }

  @Override
  public void onPageRendered(final int maxPage, final int page) {
    totalPages = maxPage;

    // Each page adds 1000 / maxPage / 2 in integer math. For example, with 4 pages each page adds
    // 125, so the four pages together fill 500 of the 1000.
    final int progress = RENDER_UI_UPDATE_INTERVAL / maxPage / 2;
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (mProgressDialog != null) {
          mProgressDialog.setMessage(
              getString(R.string.doc_conv_msg_converting) +
              " (" + String.format(getString(R.string.doc_conv_msg_progress), page, maxPage) + ")"
            );

          int cur = mProgressDialog.getProgress();
          mProgressDialog.setProgress(cur + progress);
        }
      }
    });
  }

}
