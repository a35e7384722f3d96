/*
 * Sends a text questionnaire to a printer on a background thread. The thread opens a converter
 * session, signals the start to the keyed listener, encodes the message and hands it with the name
 * and address to QuestionnaireSender. It then signals the end and closes the session. The result
 * reaches the caller only through the adapter that the sender calls.
 */
package app.menu;

import android.os.Process;

import androidx.annotation.NonNull;

import java.io.UnsupportedEncodingException;

import app.gallery.ConverterSession;
import jp.co.fenrovex.bsd.ad.libpli.QuestionnaireSender;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;

public class SendQuestionnaireThread extends Thread {
    public final String name;
    public final String address;
    public final String message;
    public final int mode;
    public final QuestionnaireCallback callback;

    public SendQuestionnaireThread(@NonNull String message, @NonNull String name, @NonNull String address, int maxSize, int mode, @NonNull QuestionnaireCallback callback) {
        this.message = message;
        this.name = name;
        this.mode = mode;
        this.callback = callback;
        this.address = address;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        ConverterSession session = ConverterSession.acquire(MyApplication.getAppContext());
        session.open();

        // Mode 2 sends 0 to the keyed listener and any other mode sends 1, both before and after
        // the send.
        boolean localSetting = this.mode != 2;
        KeyedNetworkListener task = KeyedNetworkListener.getInstance("set_questionnaire_setting");
        task.onScanComplete(localSetting ? 1 : 0);

        QuestionnaireSender sender = QuestionnaireSender.getInstance();

        byte[] buffer;
        try {
            // UTF-8 is tried first, and the platform default charset is the fallback.
            buffer = this.message.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            buffer = this.message.getBytes();
        }

        if (buffer != null) {
            // Forwards the sender's result to the thread's callback.
            class CallbackAdapter implements QuestionnaireSender.SendCallback {

                public QuestionnaireCallback callback;

                public void onResult(int result) {
                    callback.onResult(result);
                }
            }
            CallbackAdapter adapter = new CallbackAdapter();
            adapter.callback = callback;
            // The length passed is the byte count, not the character count: "é" is one char but
            // two UTF-8 bytes.
            sender.sendQuestionnaire(this.name, this.address, adapter, buffer, buffer.length);
        }

        KeyedNetworkListener.getInstance("set_questionnaire_setting").onScanProgress(localSetting ? 1 : 0);
        // The session closes after sendQuestionnaire returns; when the callback fires relative to
        // this close depends on the sender.
        session.close();
    }
}
