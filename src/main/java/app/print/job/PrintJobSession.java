/*
 * Runs one print job over a BjnpSession on a background thread. execute starts PrintThread, which
 * connects, optionally runs initSession, then calls printPages. printPages sends StartJob, an
 * optional set-time command, SetConfiguration, one or two page images and EndJob for each sheet,
 * repeated for each copy. Every exchange writes a command built by CLSSMakeCommand and polls
 * read() for replies, and status replies (operation 0x0e) go through handleResponse, which turns
 * printer status into state/result pairs via setStateAndResult. The shared stopped flag, set by
 * cancel() or on any error, ends every polling loop, and the static active flag lets only one
 * session run at a time.
 */
package app.print.job;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import app.print.image.ImageUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.CipherInputStream;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSMakeCommand;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSResponseCommon;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponsePrint;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSEndJobParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSModeShiftParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSResponseInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSendDataParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetConfigurationParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetJobConfigurationParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSStartJobParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSStatusInfo;

import app.device.socket.BjnpSession;
import app.device.charset.Encodings;
import app.gallery.ConverterSession;
import app.device.util.Deadline;
import job.JobHandle;
import job.JobRequest;

/**
 * State and result live in ProtocolJob; this class overrides setStateAndResult only to remap
 * states after a cancel and to notify the listener.
 */
public class PrintJobSession extends ProtocolJob
{
    public DevicePrintJob config = null;        // 印刷要求
    public Context context = null;
    /**
     * Checked by every send and receive loop, so setting it ends the job at the next loop pass.
     * Nothing in this class resets it to false, so a session runs at most once.
     */
    public boolean stopped = false;
    /**
     * Set only by cancel(); unlike stopped, it makes setStateAndResult rewrite every later state
     * into a cancelled form.
     */
    public boolean cancelled = false;
    /**
     * Raised after each EndJob and passed to listener.onSheetsPrinted, and it keeps counting
     * across copies.
     */
    public int pageCount = 0;
    /**
     * Filled by handleResponse from each parsed status reply, even one whose response code is then
     * ignored.
     */
    public String supportCode = null;

    /**
     * Held in a field so cancel(), called from another thread, can mark the socket closed while
     * PrintThread is blocked in it.
     */
    public BjnpSession connection = null;

    /**
     * In the branch where twoSides is true, printPages waits on this monitor, up to 10 s at a
     * time, until the pages list is long enough.
     */
    public final Object lock = new Object();
    /**
     * Taken from config.files in execute; printPages may insert a blank JobRequest(null) into this
     * same list to pad an odd page count.
     */
    public List<JobRequest> pages;

    public JobHandle listener;

    public CLSSMakeCommand command = new CLSSMakeCommand();
    /**
     * Written by handleResponse only for status 3 or 4. waitForAck reports false when it is 1, and
     * sendCommand rejects SETCONFIG when it is 1 or 7. Until a new status arrives, it keeps its
     * previous value.
     */
    public int lastStatusDetail;
    /**
     * Static, so it is shared by every instance: execute claims it and PrintThread.run clears it
     * as its very last step.
     */
    public static AtomicBoolean active = new AtomicBoolean();

    public PrintJobSession(DevicePrintJob job) {
        super(job);
        this.config = job;
        this.context = job.context;
    }

    @Override
    public String getErrorMessage() {
        return supportCode;
    }

    /**
     * Synchronized so the printer thread and cancel-triggered calls don't interleave the compare
     * and the update. After a cancel, states 1, 3, 5, 6 and 7 become 5, any other state becomes 4,
     * and the result becomes 0. For example, the error pair (7, 6) turns into (5, 0). The listener
     * hears only of changes, judged on the values after remapping.
     */
    @Override
    public synchronized void setStateAndResult(int state, int result) {
        int curState = getState();
        int curResult = getResult();
        // キャンセル後は状態を置き換える
        if (cancelled) {
            switch (state) {
                case 1:
                case 3:
                case 5:
                case 6:
                case 7:
                    state = 5;
                    break;
                default:
                    state = 4;
            }
            result = 0;
        }
        super.setStateAndResult(state, result);
        if (listener != null && (state != curState || result != curResult)) {
            listener.onStatusChanged(state);
        }
    }

    @Override
    public int execute(JobHandle listener) {
        // Fails with -1 while any other session, on any instance, still owns the flag.
        if (active.compareAndSet(false, true) == false) {
            return -1;
        }
        pages = config.files;
        boolean started = false;
        // A job starts only from state 1; otherwise the flag is released at once so a later
        // execute can run.
        if (getState() == 1) {
            this.listener = listener;
            new PrintThread().start();
            started = true;
        } else {
            active.set(false);
        }
        return started ? 0 : -1;
    }

    @Override
    public int cancel() {
        // Does not block or wait for the thread. It only raises the flags and closes the
        // connection, and each loop notices stopped on its next pass.
        stopped = true;
        cancelled = true;
        if(connection != null){
            connection.closed = true;
        }
        return 0;
    }

    /**
     * Polls replies until the first status reply (0x0e), ignoring all other operations. It returns
     * false on timeout or when the last status detail is 1, and true otherwise. It throws when
     * handleResponse reports a fatal status or when the job is stopped. Every caller in this class
     * ignores the boolean, so only the exception changes their flow.
     */
    public final boolean waitForAck(BjnpSession conn, int jobID) throws Exception {
        Deadline deadline = new Deadline(2000);
        CLSSResponseCommon clssInfo;
        String resultStr;
        while (!stopped) {

            if (deadline.isExpired()) {
                // タイムアウト
                return false;
            }

            // 受信
            byte[] resultRaw = conn.read();
            // With no data, it sleeps 200 ms so the deadline is checked about five times a second.
            if (resultRaw == null) {
                // 未受信
                ImageUtil.sleepMillis(200);
                continue;
            }

            // 結果を解析
            resultStr = new String(resultRaw, 0, resultRaw.length, "UTF-8");

            clssInfo = new CLSSResponseCommon(resultStr);
            if (clssInfo.operationID == 0x0e) {
                if (-1 == handleResponse(jobID, clssInfo, resultStr)) {
                    throw new Exception();
                }

                // Even if handleResponse skipped this reply because of a job id mismatch,
                // lastStatusDetail still holds the value from an earlier status.
                return lastStatusDetail != 1;
            }

        }
        // キャンセル
        throw new Exception();
    }


    /**
     * 接続
     */
    public BjnpSession connect(String address, boolean returnOnConnectFail) throws Exception {
        // Port 8611 is fixed. With returnOnConnectFail false, as PrintThread passes it, this
        // retries forever until it connects or the job is stopped.
        int connResult = 0; // connect() 戻り値
        BjnpSession binderSession = null;

        binderSession = new BjnpSession();

        if (stopped) {
            throw new Exception();
        }

        while (true) {

            connResult = binderSession.connect(address, 8611);
            if (connResult == 0) {
                return binderSession;
            }
            // A -1 result posts the pair (6, 1), and any other failure posts (6, 6), so the
            // listener sees a waiting state while retries go on.
            if (connResult == -1) {
                setStateAndResult(6, 1);
                if (returnOnConnectFail) {
                    throw new Exception();
                }

            } else {
                setStateAndResult(6, 6);
                if (returnOnConnectFail) {
                    throw new Exception();
                }
            }

            // 500ms sleep
            for (int i = 0; i < 5; i++) {
                // The 500 ms pause between attempts is split into 100 ms steps so a cancel ends
                // the wait within about 100 ms.
                if (stopped) {
                    throw new Exception();
                }
                ImageUtil.sleepMillis(100);
            }
        }
    }

    /**
     * Waits about one second in 100 ms steps and returns early once stopped is set. printPages
     * calls it between images and before EndJob.
     */
    public final void pause() {
        int i = 0;
        while (i < 10 && !stopped) {
            ImageUtil.sleepMillis(100);
            i++;
        }
    }

    public enum JobCommand {
        MODESHIFT, ENDJOB, SETTIME, SETCONFIG, SETTIME_IVEC,
    }

    /**
     * SETTIME builds raw bytes directly; every other command is built as XML by CLSSMakeCommand
     * and encoded at the end. Each command then has its own reply to wait for, followed by
     * waitForAck. Any failure, including a cancel, is thrown as CLSS_Exception, and callers treat
     * that as the end of the job.
     */
    public final void sendCommand(BjnpSession binderSession, JobCommand cmd, int jobID) throws CLSS_Exception {
        byte[] sendData = null;
        String xmlCommand = null;
        CLSSResponseInfo clssInfo;
        boolean result = false;

        if (cmd == JobCommand.MODESHIFT) {
            // ModeShiftコマンド
            CLSSModeShiftParam modeshiftParam = new CLSSModeShiftParam();
            modeshiftParam.setServiceType(0);
            modeshiftParam.setIjMode("");
            modeshiftParam.setJobID(String.format(Locale.ENGLISH, "",
                    jobID));
            xmlCommand = command.getModeShift(modeshiftParam);
        } else if (cmd == JobCommand.ENDJOB) {
            // EndJobコマンド
            CLSSEndJobParam endjobParam = new CLSSEndJobParam();
            endjobParam.setJobID(String.format(Locale.ENGLISH, "",
                    jobID));
            endjobParam.setServiceType(0);
            xmlCommand = command.getEndJob(endjobParam);
        } else if (cmd == JobCommand.SETTIME) {
            // Set Timeコマンド
            String xml = "ControlMode=Common\n"
                    + "SetTime="
                    + (new SimpleDateFormat("", Locale.ENGLISH)).format(new Date())
                    + "\n";

            byte[] header = new byte[]{};
            byte[] footer = new byte[]{};

            byte[] payload;

            try {
                payload = ImageUtil.getStringBytes(xml);
            } catch (Exception e) {
                payload = null;
            }
            if (payload != null) {
                // 16バイトのヘッダ＋本文＋7バイトのフッタ
                sendData = new byte[payload.length + 23];
                System.arraycopy(header, 0, sendData, 0, 16);
                System.arraycopy(payload, 0, sendData, 16,
                        payload.length);
                System.arraycopy(footer, 0, sendData, 16
                        + payload.length, 7);
            }
        } else if (cmd == JobCommand.SETCONFIG) {
            // SetConfigurationコマンド
            CLSSSetConfigurationParam setconfParam =
                    new CLSSSetConfigurationParam();
            setconfParam.setJobID(String.format(Locale.ENGLISH, "",
                    jobID));
            // The print settings come from config.toSettingsInfo(), and config.xmlCapPrint is
            // passed to the builder along with them.
            setconfParam.setPrintSettings(config.toSettingsInfo());
            setconfParam.setServiceType(0);
            xmlCommand = command.getSetConfiguration(setconfParam, 1, config.xmlCapPrint);
        } else if (cmd == JobCommand.SETTIME_IVEC) {
            // Set Timeコマンド
            CLSSSetJobConfigurationParam conf =
                    new CLSSSetJobConfigurationParam();
            conf.setjobID(String.format(Locale.ENGLISH, "", jobID));
            conf.setDateTime((new SimpleDateFormat("", Locale.ENGLISH)).format(
                    new Date()));
            conf.setDeviceSideGuide(0);
            conf.setMediaDetec(0);
            xmlCommand = command.getSetJobConfiguration(conf, config.xmlCapPrint);
        } else {
            throw new CLSS_Exception();
        }

        // コマンドをエンコード
        if (xmlCommand != null) {
            // For SETTIME, xmlCommand stays null, so the bytes built above are what gets sent.
            sendData = ImageUtil.getStringBytes(xmlCommand);
        }

        // コマンドを送信
        if (sendData != null) {
            // i counts bytes already written. Writes and reply reads share one loop, so a
            // `continue` on an unrelated reply also resends any bytes still unsent.
            int i = 0;
            while (!stopped) {

                if (i < sendData.length) {
                    // 送信
                    int sentBytes = binderSession.write(sendData, i, sendData.length
                            - i);
                    // A negative count is taken as a passing error: the loop waits 500 ms and
                    // retries from the same offset.
                    if (sentBytes < 0) {
                        // 送信エラー
                        ImageUtil.sleepMillis(500);
                        continue;
                    } else {
                        i += sentBytes;
                    }
                }

                ImageUtil.sleepMillis(500);

                // 結果を受信
                byte[] resultRaw = binderSession.read();
                // No reply yet: the loop waits another 500 ms, so each pass without data costs
                // about one second.
                if (resultRaw == null) {
                    // 未受信
                    ImageUtil.sleepMillis(500);
                    continue;
                }

                String resultStr = null;
                try {
                    // 結果を解析
                    resultStr = new String(resultRaw, 0, resultRaw.length,
                            Encodings.DEFAULT_CHARSET);
                } catch (Exception e) {
                    ;
                }
                // Each command checks the reply differently: MODESHIFT needs operation 0x16;
                // ENDJOB needs 0x0a with response 1 and a matching job id; SETTIME takes any reply
                // once all its bytes are sent; SETCONFIG needs 0x06 with response 1 and a matching
                // id; SETTIME_IVEC needs 0x18 with response 1. A job id that can't be parsed
                // counts as a failure.
                clssInfo = new CLSSResponseCommon(resultStr);

                if (cmd == JobCommand.MODESHIFT) {
                    // ModeShiftのレスポンスチェック
                    if (clssInfo.operationID != 0x16) {
                        continue;
                    }
                    result = true;
                } else if (cmd == JobCommand.ENDJOB) {
                    // EndJobのレスポンスチェック
                    if (clssInfo.operationID != 0x0a) {
                        continue;
                    }
                    try {
                        result =
                                (clssInfo.response == 1)
                                        && (jobID == Integer
                                        .valueOf(clssInfo.jobID));
                    } catch (Exception e) {
                        result = false;
                    }
                } else if (cmd == JobCommand.SETTIME) {
                    if (i < sendData.length) {
                        continue;
                    }
                    result = true;
                } else if (cmd == JobCommand.SETCONFIG) {
                    if (clssInfo.operationID != 0x06) {
                        continue;
                    }
                    try {
                        result =
                                (clssInfo.response == 1)
                                        && (jobID == Integer
                                        .valueOf(clssInfo.jobID));
                    } catch (Exception e) {
                        result = false;
                    }
                } else {
                    if (clssInfo.operationID != 0x18 || clssInfo.response != 1) {
                        continue;
                    }
                    result = true;
                }
                // レスポンス＋ジョブ終了待ち
                try {
                    // The status reply that follows each command must also be read; a fatal status
                    // or a cancel during this wait ends the command with an exception.
                    waitForAck(binderSession, jobID);
                } catch (Exception e) {
                    throw new CLSS_Exception();
                }
                // A SetConfiguration reply with responseDetail 2, while the last status detail is
                // 1 or 7, posts result 5 before throwing. printPages checks for that result so it
                // doesn't overwrite it with the generic error (7, 6).
                if (cmd == JobCommand.SETCONFIG && clssInfo.responseDetail == 2 && (lastStatusDetail == 1 || lastStatusDetail == 7)) {
                    setStateAndResult(7, 5);
                    throw new CLSS_Exception();
                }

                // A reply with the right operation but a failing check, such as a different job
                // id, ends in an exception rather than another wait.
                if (result) {
                    return;
                }
                throw new CLSS_Exception();
            }
            // キャンセル
            throw new CLSS_Exception();
        } else {
            throw new CLSS_Exception();
        }
    }

    /**
     * Announces the size and format of the image data that follows. It returns true as soon as
     * every byte of the command is written, without waiting for a reply. Status replies read
     * between partial writes can still fail it. Any exception, including a cancel, comes back as
     * false.
     */
    public final boolean sendData(BjnpSession binderSession, int jobID, int dataSize) {
        try {
            CLSSSendDataParam sendDataParam = new CLSSSendDataParam();
            sendDataParam.setDataSize(dataSize);
            sendDataParam.setJobID(String.format(Locale.ENGLISH, "",
                    jobID));
            // printFormat 2 is passed through as format 2; every other value is sent as format 3.
            if (config.printFormat == 2) {
                sendDataParam.setFormat(2);
            } else {
                sendDataParam.setFormat(3);
            }
            String xmlCommand = command.getSendData(sendDataParam);

            byte[] sendData = ImageUtil.getStringBytes(xmlCommand);

            if (sendData != null) {
                int i = 0;
                while (!stopped) {

                    int c = binderSession.write(sendData, i, sendData.length - i);
                    if (c < 0) {
                        // 送信エラー
                        ImageUtil.sleepMillis(500);
                        continue;
                    }
                    i += c;
                    // Success returns here, before the read below, so a command written in a
                    // single call never reads a reply.
                    if (i >= sendData.length) {
                        // SendDataコマンド成功
                        return true;
                    }

                    ImageUtil.sleepMillis(500);

                    // 結果を受信
                    byte[] resultRaw = binderSession.read();
                    if (resultRaw == null) {
                        // 未受信
                        ImageUtil.sleepMillis(500);
                        continue;
                    }

                    // 結果を解析
                    String resultStr = new String(resultRaw, 0,
                            resultRaw.length, "UTF-8");
                    CLSSResponseCommon clssInfo = new CLSSResponseCommon(
                            resultStr);
                    // Only status replies are acted on here; a -1 from handleResponse aborts the
                    // send and makes this method return false.
                    if (clssInfo.operationID == 0x0e) {
                        if (-1 == handleResponse(jobID, clssInfo, resultStr)) {
                            throw new Exception();
                        }
                    }
                }

                // キャンセル
                throw new Exception();
            } else {
                throw new Exception();
            }
        } catch (Exception e) {
            e.toString();
            // 例外
            return false;
        }

    }

    /**
     * Waits for the status that follows the image data, sends EndJob, then waits for the matching
     * EndJob reply. It returns early only when that reply is good and no fatal status came first.
     * Every other path, including a swallowed exception, ends by setting stopped, and an error
     * state is posted unless the job was cancelled.
     */
    public final void sendEndJob(BjnpSession binderSession, int jobID) {

        boolean interrupted = false;

        try {
            // The status after the last image data is read here, so the EndJob reply is not
            // confused with it.
            waitForAck(binderSession, jobID);

            if (stopped) {
                // キャンセル
                interrupted = true;
            } else {
                // EndJobを送信
                CLSSEndJobParam endjobParam = new CLSSEndJobParam();
                endjobParam.setJobID(String.format(Locale.ENGLISH, "",
                        jobID));
                endjobParam.setServiceType(0);

                String xmlCommand = command.getEndJob(endjobParam);

                byte[] sendData = ImageUtil.getStringBytes(xmlCommand);

                if (sendData == null) {
                    throw new Exception();
                }

                // Unlike sendCommand, this write loop stops as soon as every byte is sent; replies
                // read between partial writes are dropped.
                boolean sent = false;
                int i = 0;
                while (!stopped) {
                    int sentBytes = binderSession.write(sendData, i, sendData.length
                            - i);
                    if (sentBytes < 0) {
                        // 送信エラー
                        ImageUtil.sleepMillis(1000);
                        continue;
                    }

                    i += sentBytes;

                    if (i >= sendData.length) {
                        // 送信完了
                        sent = true;
                        break;
                    }

                    ImageUtil.sleepMillis(500);

                    // 結果を受信
                    byte[] resultRaw = binderSession.read();
                    if (resultRaw == null) {
                        // 未受信
                        ImageUtil.sleepMillis(500);
                    }
                }

                if (!sent) {
                    // キャンセル
                    interrupted = true;
                } else {
                    // Set when a fatal status (-1) arrives before the EndJob reply. A good EndJob
                    // reply then leads to cancel() instead of a normal return.
                    boolean unexpected = false;

                    // EndJobEndレスポンス＋ジョブ終了待ち
                    while (!stopped) {
                        // 受信
                        byte[] resultRaw = binderSession.read();
                        if (resultRaw == null) {
                            // 未受信
                            ImageUtil.sleepMillis(500);
                            continue;
                        }

                        // 結果を解析
                        String resultStr = new String(resultRaw, 0, resultRaw.length, "UTF-8");
                        CLSSResponseCommon clssInfo = new CLSSResponseCommon(resultStr);

                        // A 0x0a reply counts only when its job id matches and response is 1; an
                        // unparsable id is ignored and polling goes on.
                        if (clssInfo.operationID == 0x0a) {
                            try {
                                if (Integer.valueOf(clssInfo.jobID) == jobID
                                        && clssInfo.response == 1) {
                                    if (!unexpected) {
                                        return;
                                    }
                                    // cancel() sets stopped, so the loop ends, interrupted becomes
                                    // true, and setStateAndResult is skipped below.
                                    cancel();
                                }
                            } catch (Exception e) {
                                ;
                            }
                        } else if (clssInfo.operationID == 0x0e) {
                            if (-1 == handleResponse(jobID, clssInfo, resultStr)) {
                                unexpected = true;
                            }
                        }

                        ImageUtil.sleepMillis(500);
                    }

                    // キャンセル
                    interrupted = true;
                }
            }
        } catch (Exception e) {
            // 例外
        }
        // Reached when an exception was swallowed or EndJob was never confirmed without a cancel.
        // In both cases the job is marked failed with the pair (7, 6).
        if (!interrupted) {
            setStateAndResult(7, 6);
        }
        // Any path other than the clean return above stops the whole session, so printPages quits
        // after its next check.
        stopped = true;
    }

    /**
     * Opens the page and counts its size first, because SendData must announce the total byte
     * count before any data goes out. It then streams the data in 4096-byte blocks and polls
     * printer status about every 4 s. Failure posts (7, 6) unless the job was cancelled. It always
     * sets stopped, and both streams are closed on every path.
     */
    public final void sendImage(BjnpSession binderSession, int jobID, JobRequest page) {
        // file open
        InputStream fileIn = null;
        CipherInputStream dataIn = null;
        int fileSize = 0;

        try {
            // A null uri marks the blank padding page from printPages. Its data is the raw pixels
            // of a 100x100 white ARGB_8888 bitmap: 100 rows of getRowBytes() each, which is 40000
            // bytes when a row is 400 bytes.
            if (page.uri == null) {
                Bitmap whiteBmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                whiteBmp.eraseColor(Color.argb(255, 255, 255, 255));
                ByteBuffer pixelData = ByteBuffer.allocate(whiteBmp.getHeight() * whiteBmp.getRowBytes());
                whiteBmp.copyPixelsToBuffer(pixelData);
                fileIn = new ByteArrayInputStream(pixelData.array());
                fileSize = fileIn.available();
            } else {
                fileIn = context.getContentResolver().openInputStream(page.uri);
                if (fileIn != null) {
                    // Tagged pages are read through a decrypting stream from the page's provider.
                    // The size counted is the decrypted length, so the stream has to be opened
                    // twice.
                    if (page.hasTag()) {
                        // 復号後のサイズを数えてから開き直す
                        @SuppressWarnings("resource")
                        CipherInputStream t = ((JobRequest.L3StreamProvider) page.listener).openDecryptedStream(fileIn, page);
                        dataIn = t;
                        if (t == null) {
                            throw new Exception("");
                        }
                        // Reads one byte at a time to count the decrypted size; the stream is then
                        // spent, so it is closed and opened again below.
                        while (t.read() > -1) {
                            fileSize++;
                        }

                        t.close();

                        fileIn.close();
                        fileIn = context.getContentResolver()
                                .openInputStream(page.uri);
                        if (fileIn == null) {
                            throw new Exception("");
                        }
                        dataIn = ((JobRequest.L3StreamProvider) page.listener).openDecryptedStream(fileIn, page);
                        if (dataIn == null) {
                            throw new Exception("");
                        }
                    } else {
                        // サイズを数えてから開き直す
                        byte[] counted = new byte[4096];
                        int count;
                        // Counts the plain file in 4096-byte reads; the content stream can't be
                        // rewound, so it is reopened afterwards.
                        while ((count = fileIn.read(counted)) > -1) {
                            fileSize += count;
                        }
                        fileIn.close();
                        fileIn = context.getContentResolver().openInputStream(page.uri);
                        if (fileIn == null) {
                            throw new Exception("");
                        }
                    }
                } else {
                    throw new Exception("");
                }
            }
        } catch (Exception e) {
            e.toString();
            // Any open or count failure posts (7, 6) and stops the session before a single byte is
            // sent.
            setStateAndResult(7, 6);
            stopped = true;
            if (dataIn != null)
                try {
                    dataIn.close();
                } catch (Exception ee) {
                    ;
                }
            if (fileIn != null)
                try {
                    fileIn.close();
                } catch (Exception ee) {
                    ;
                }
            for (int i = 0; i < 50; i++) {
                if (stopped) {
                    break;
                }
                ImageUtil.sleepMillis(100);
            }
            return;
        }

        boolean sendDataCmdSuccess = false;
        boolean interrupted = false;

        try {
            try {
                // If the SendData command fails, an exception jumps to the shared failure handling
                // below.
                if (sendData(binderSession, jobID, fileSize)) {

                    byte[] block = new byte[4096];

                    int blockSize = 0;
                    int i;

                    // deadline sets the interval between status checks during the transfer.
                    // readDeadline is created once and never replaced, so once it has expired
                    // every later block is preceded by a 200 ms sleep.
                    Deadline deadline = new Deadline(4000);
                    Deadline readDeadline = new Deadline(1000);

                    PrintLoop:

                    // 送信ループ
                    while (!stopped) {

                        if (readDeadline.isExpired()) {
                            // 静かに200ミリ秒待つ
                            ImageUtil.sleepMillis(200);
                        }

                        // 次に送るブロックを読み込む
                        if (dataIn == null) {
                            // Plain files are read from fileIn. Tagged pages are read from dataIn,
                            // which wraps the reopened fileIn.
                            blockSize = fileIn.read(block);
                        } else {
                            blockSize = dataIn.read(block);
                        }

                        // End of stream is the only success path. The printer gets exactly the
                        // byte count announced in SendData, because the data is counted and
                        // reopened from the same source.
                        if (blockSize < 1) {
                            sendDataCmdSuccess = true;
                            break;
                        }

                        // ブロックを送信
                        for (i = 0; i < blockSize; ) {
                            // 送信
                            int writeCount = binderSession.write(block, i, blockSize - i);
                            // A write error here is not retried, unlike in the command loops; it
                            // fails the whole page.
                            if (writeCount < 0) {
                                throw new Exception();
                            }

                            i += writeCount;

                            // 4秒毎にステータスを確認する
                            if (deadline.isExpired()) {
                                // unexpected is set after a fatal status; later replies are then
                                // only drained, not parsed, until the job stops. responseReceived
                                // is set only when handleResponse returns 1.
                                boolean unexpected = false;
                                boolean responseReceived = false;

                                // Waits here until handleResponse returns 1, meaning it saw status
                                // 6 or a status other than 3 or 4. Replies it returns 0 for, such
                                // as status-detail updates or other jobs' replies, keep this loop
                                // polling.
                                while (!stopped) {
                                    // 結果を受信
                                    byte[] resultRaw = binderSession.read();
                                    if (resultRaw == null) {
                                        // 未受信
                                        ImageUtil.sleepMillis(1000);
                                        continue;
                                    }

                                    if (!unexpected) {
                                        // 結果を解析
                                        String resultStr = new String(resultRaw, 0, resultRaw.length, "UTF-8");
                                        CLSSResponseCommon clssInfo = new CLSSResponseCommon(resultStr);
                                        int ret = handleResponse(jobID, clssInfo, resultStr);
                                        if (ret == -1) {
                                            unexpected = true;
                                        } else if (ret == 1) {
                                            // Starts the next 4 s interval. If status 6 caused a
                                            // cancel, stopped is now set, so the outer loop ends
                                            // after this block with interrupted set.
                                            deadline = new Deadline(4000);
                                            responseReceived = true;
                                            break;
                                        }
                                    }
                                    ImageUtil.sleepMillis(500);
                                }

                                // Without a status reply, the loop only ends because the job
                                // stopped, so the transfer is abandoned.
                                if (!responseReceived) {
                                    break PrintLoop;
                                }
                            }
                        }

                    }

                    // Breaking out without reaching end of data means the job was stopped, so the
                    // error state is not posted.
                    if (!sendDataCmdSuccess) {
                        // キャンセル
                        interrupted = true;
                    }
                } else {
                    throw new Exception();
                }
            } catch (Exception e) {
                // 送信失敗
            }
            // Failure paths always stop the session. The error pair is posted only for real
            // errors, not for an interrupted transfer.
            if (!sendDataCmdSuccess) {
                if (!interrupted) {
                    setStateAndResult(7, 6);
                }
                stopped = true;
            }
        } finally {
            // fileIn is not null here, because every earlier path that leaves it null returned in
            // the first catch.
            try {
                fileIn.close();
                if (dataIn != null) {
                    dataIn.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Used only when config.setTimeSupported is false. It runs a separate preparatory job —
     * StartJob, ModeShift, raw SetTime, EndJob — all under one job id. Any failure posts (7, 6),
     * stops the session and returns false.
     */
    public static boolean initSession(PrintJobSession session, BjnpSession binderSession) {
        try {

            if (session.stopped) {
                session.stopped = true;
                return false;
            }

            int jobID = session.sendStartJob(binderSession, session.config.binInfoTable,
                    session.config.hostEnvironment);

            // sendStartJob returns 0 on a cancel or failure before an id is read, so ids below 1
            // count as failure.
            if (jobID < 1) {
                throw new CLSS_Exception();
            }

            session.sendCommand(binderSession, JobCommand.MODESHIFT, jobID);

            session.sendCommand(binderSession, JobCommand.SETTIME, jobID);

            session.sendCommand(binderSession, JobCommand.ENDJOB, jobID);

        } catch (CLSS_Exception e) {

            session.setStateAndResult(7, 6);
            session.stopped = true;
            return false;
        }
        return true;
    }

    /**
     * 印刷ジョブ実行
     */
    public static void printPages(PrintJobSession session, BjnpSession
            binderSession, int pageMode, boolean twoSides, int lastPage) {
        // pageMode comes from config.settings.duplex, twoSides from config.fixedPageCount, and
        // lastPage from config.pageCount. padPages is true when each job carries two images, which
        // happens when pageMode is neither 1 nor 65535. needsRetry decides whether the generic
        // error is posted when a CLSS_Exception ends the loop.
        boolean needsRetry = true;
        boolean padPages = pageMode != 1
                && pageMode != 65535;

        // 奇数ページ印刷かつ2-in-1のときに整列印刷を行う
        if (lastPage % 2 == 1 && padPages) {
            // With two images per job, an odd page count gets a blank page, at the front when
            // twoSides is true and at the end otherwise. For lastPage 3 and twoSides false, pages
            // become p0, p1, p2, blank and lastPage becomes 4. The reverse loop then sends blank
            // and p2, then p1 and p0.
            if (twoSides) {

                session.pages.add(0, new JobRequest(null));
            } else {

                session.pages.add(new JobRequest(null));
            }
            lastPage++;

        }

        try {
            // Padding happens once, before this loop, so every copy sends the same padded
            // sequence. Both branches repeat StartJob, the set-time command, SetConfiguration, the
            // images and EndJob per sheet.
            for (int remainingCopies = session.config.settings.copies; remainingCopies > 0; remainingCopies--) {
                // Without twoSides, pages go from last to first; in paired mode each job sends
                // pages[pageIdx], then pages[pageIdx - 1].
                if (!twoSides) {
                    // 最終ページから処理する
                    for (int pageIdx = lastPage - 1; pageIdx >= 0; pageIdx--) {
                        if (session.stopped) {
                            return;
                        }

                        // ファイルが得られるまで待機
                        while (true) {

                            // Spins in 200 ms steps until the page's isCancelled() returns true,
                            // returning at once if the session stops.
                            if (session.pages.get(pageIdx).isCancelled()) {
                                break;
                            }
                            ImageUtil.sleepMillis(200);
                            if (session.stopped) {
                                return;
                            }
                        }

                        // STARTJOBコマンドを送信
                        final int jobID = session.sendStartJob(binderSession,
                                session.config.binInfoTable, session.config.hostEnvironment);
                        if (jobID < 1) {
                            throw new CLSS_Exception();
                        }

                        if (session.stopped) {
                            return;
                        }

                        // SETTIME_IVEC is sent inside each job only when setTimeSupported is true;
                        // otherwise initSession has already set the time in its own job.
                        if (session.config.setTimeSupported) {
                            session.sendCommand(binderSession, JobCommand.SETTIME_IVEC,
                                    jobID);
                        }

                        if (session.stopped) {
                            return;
                        }
                        session.sendCommand(binderSession, JobCommand.SETCONFIG, jobID);

                        if (session.stopped) {
                            return;
                        }
                        // 先に2ページ目を送る
                        session.sendImage(binderSession, jobID,
                                session.pages.get(pageIdx));

                        if (session.stopped) {
                            return;
                        }

                        // Paired mode sends the second image in the same job after a one-second
                        // pause, and the extra pageIdx-- makes the for loop's decrement skip past
                        // both pages.
                        if (pageMode != 1
                                && pageMode != 65535) {
                            session.pause();

                            session.sendImage(binderSession, jobID,
                                    session.pages.get(pageIdx - 1));
                            pageIdx--;
                        }

                        if (session.stopped) {
                            return;
                        }

                        session.pause();

                        // エンドジョブ
                        session.sendEndJob(binderSession, jobID);
                        // Runs after every sendEndJob, even one that stopped the session; the stop
                        // only takes effect at the next iteration's check.
                        session.listener.onSheetsPrinted(++session.pageCount);
                    }
                } else {
                    // With twoSides, pages go first to last. Each index first waits until the list
                    // has that many entries, since pages may still be added while printing runs.
                    for (int pageIdx = 0; pageIdx < lastPage; pageIdx++) {

                        if (session.stopped) {
                            return;
                        }

                        // ページが追加されるまで待機
                        synchronized (session.lock) {
                            // The 10 s wait has a timeout, so a cancel is noticed at least every
                            // 10 s even if nothing wakes this thread.
                            while (session.pages.size() < pageIdx + 1 && !session.stopped) {
                                try {
                                    session.lock.wait(10000L);
                                } catch (InterruptedException e) {
                                }
                            }
                        }

                        if (session.stopped) {
                            return;
                        }

                        // ファイルが得られるまで待機
                        while (true) {

                            if (session.pages.get(pageIdx).isCancelled()) {
                                break;
                            }
                            ImageUtil.sleepMillis(200);
                            if (session.stopped) {
                                return;
                            }
                        }

                        // STARTJOBコマンドを送信
                        final int jobID = session.sendStartJob(binderSession,
                                session.config.binInfoTable, session.config.hostEnvironment);
                        if (jobID < 1) {
                            throw new CLSS_Exception();
                        }

                        if (session.stopped) {
                            return;
                        }

                        if (session.config.setTimeSupported) {
                            session.sendCommand(binderSession, JobCommand.SETTIME_IVEC,
                                    jobID);
                        }

                        if (session.stopped) {
                            return;
                        }
                        session.sendCommand(binderSession, JobCommand.SETCONFIG, jobID);

                        if (session.stopped) {
                            return;
                        }
                        // 先に1ページ目を送る
                        session.sendImage(binderSession, jobID,
                                session.pages.get(pageIdx));

                        if (session.stopped) {
                            return;
                        }

                        if (pageMode != 1
                                && pageMode != 65535) {
                            session.pause();

                            session.sendImage(binderSession, jobID,
                                    session.pages.get(pageIdx + 1));
                            // Together with the for loop's increment, this skips both pages sent
                            // in this job; for example, index 0 then moves to index 2.
                            pageIdx++;
                        }

                        if (session.stopped) {
                            return;
                        }

                        session.pause();

                        // エンドジョブ
                        session.sendEndJob(binderSession, jobID);
                        session.listener.onSheetsPrinted(++session.pageCount);
                    }
                }
            }
            return;
        } catch (CLSS_Exception e) {
            // エラー
        }

        // Result 5 means sendCommand already posted the SetConfiguration rejection, which must not
        // be replaced by the generic error.
        if (session.getResult() == 5) {
            needsRetry = false;
        }

        if (needsRetry) {
            session.setStateAndResult(7, 6);
        }
        session.stopped = true;
    }

    /**
     * StartJobを送信し、割り当てられたジョブIDを返す
     */
    public final int sendStartJob(BjnpSession session, int binInfoTable, int hostEnvironment) {
        // Sends StartJob with a fixed requested id and returns the id that the printer assigns in
        // its 0x08 reply. The loop handles writes and reads the same way sendCommand does. A
        // cancel or failure before that reply returns 0; if the failure comes after the id is
        // read, the id is still returned.
        int jobID = 0;
        try {
            CLSSStartJobParam paramstartjob = new CLSSStartJobParam();
            paramstartjob.setServiceType(0);
            paramstartjob.setHostEnvID(hostEnvironment);

            String sIjobID = String.format(Locale.ENGLISH, "", 2);
            paramstartjob.setJobID(sIjobID);
            paramstartjob.setBidi("");

            // binInfoTable is a bit set: bit 0 is passed as 0 or 1, bit 1 as 0 or 2. For
            // binInfoTable 3, the two setters get 1 and 2.
            paramstartjob.setKeyMisdetection(binInfoTable & 1);
            paramstartjob.setForcepmdetection(binInfoTable & 2);

            String xmlCommand = command.getStartJob(paramstartjob);
            byte[] sendData = null;
            sendData = ImageUtil.getStringBytes(xmlCommand);

            if (sendData == null) {
                throw new Exception();
            }

            int i = 0;
            while (true) {

                if (stopped) {
                    throw new Exception();
                }

                if (i < sendData.length) {
                    // 送信
                    int len = sendData.length - i;
                    int sentBytes = session.write(sendData, i, len);
                    if (sentBytes < 0) {
                        // 送信エラー
                        ImageUtil.sleepMillis(500);
                        continue;
                    } else {
                        i += sentBytes;
                    }
                }

                ImageUtil.sleepMillis(500);

                // 結果を受信
                byte[] resultRaw = session.read();
                if (resultRaw == null) {
                    // 未受信
                    ImageUtil.sleepMillis(500);
                    continue;
                }

                // 結果を解析
                String resultStr = new String(resultRaw, 0, resultRaw.length, "UTF-8");
                CLSSResponseCommon clssInfo = new CLSSResponseCommon(resultStr);
                // The id is parsed from the reply; a non-numeric id throws and makes this method
                // return 0.
                if (clssInfo.operationID == 0x08) {
                    jobID = Integer.valueOf(clssInfo.jobID);

                    // ステータス応答を待機
                    waitForAck(session, jobID);

                    break;
                } else if (clssInfo.operationID == 0x0e) {
                    // Before a job exists, status replies are checked against job id 0, so replies
                    // for other job ids are skipped by handleResponse.
                    if (handleResponse(0, clssInfo, resultStr) == -1) {
                        throw new Exception();
                    }
                }
            }
            return jobID;
        } catch (Exception e) {
            return jobID;
        }
    }

    /**
     * Returns 0 to keep waiting, 1 when a status ends the current wait (job cancelled by the
     * printer, or a state outside 3 and 4), and -1 for the fatal detail 2. Replies with no job id,
     * or with a different id when jobID is non-negative, are ignored. An unparsable reply id is
     * not filtered out, and the reply is processed.
     */
    public final int handleResponse(int jobID, CLSSResponseCommon clssInfo, String resultStr) {
        if (clssInfo.jobID == null) {
            return 0;
        }

        try {
            int uJobID = Integer.valueOf(clssInfo.jobID);
            if (uJobID != jobID && jobID >= 0) {
                return 0;
            }
        } catch (Exception e) {
            ;
        }

        CLSSStatusInfo statusInfo = null;
        try {
            // Status parsing failures are treated like an irrelevant reply, not as an error.
            statusInfo =
                    new CLSSStatusResponsePrint(resultStr, 1);
        } catch (CLSS_Exception e) {
            statusInfo = null;
        }

        if (statusInfo == null) {
            return 0;
        }

        // Stored before the response check, so a reply with response 2 still updates the code
        // shown by getErrorMessage.
        supportCode = statusInfo.support_codeID;

        int status = statusInfo.status;

        if (clssInfo.response == 2) {
            return 0;
        }

        // Status 6 is treated as a printer-side cancel: cancel() sets cancelled, so later states
        // are remapped as for a user cancel.
        if (status == 6) {
            cancel();
            return 1;
        }

        // Any status other than 3 or 4 moves the job to state 2 and ends the current wait.
        if (status != 3
                && status != 4) {
            setState(2);
            return 1;
        }

        // ステータス詳細に応じて状態を更新する
        int statusDetail = lastStatusDetail = statusInfo.statusDetail;
        // Detail 2 is the only fatal case (7, 3). Details 1, 3, 4 and 6 post state 6 with results
        // 7, 4, 2 and 1, and unknown details post (6, 7). Detail 65535 returns the job to state 2.
        switch (statusDetail) {
            case 1:
                setStateAndResult(6, 7);
                break;
            case 2:
                setStateAndResult(7, 3);
                return -1;
            case 3:
                setStateAndResult(6, 4);
                break;
            case 4:
                setStateAndResult(6, 2);
                break;
            case 6:
                setStateAndResult(6, 1);
                break;
            case 65535:
                setState(2);
                break;
            default:
                setStateAndResult(6, 7);
        }

        return 0;

    }

    /**
     * Owns the connection for the whole job. It connects, runs the preparatory job or skips it,
     * prints, picks the final state, and disconnects. It clears the active flag only after every
     * step, so a new execute cannot start while this socket is still open.
     */
    public class PrintThread extends Thread {
        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            // acquire() here is paired with release() after the socket is closed, so the converter
            // stays held for the whole job.
            ConverterSession.getInstance(context.getApplicationContext()).acquire();

            BjnpSession binderSession = null;

            try {

                // 接続
                binderSession = connection = connect(config.ipAddress, false);

                // When setTimeSupported is true, initSession is skipped because printPages sends
                // SETTIME_IVEC inside each job.
                if (config.setTimeSupported || initSession(PrintJobSession.this, binderSession)) {
                    if (!stopped) {
                        setState(2);

                        printPages(PrintJobSession.this, binderSession,
                                config.settings.duplex, config.fixedPageCount, config.pageCount);

                        // Result 6 means the generic error was posted, so it stays. Otherwise a
                        // clean run ends in state 3 and a cancelled run in state 5. A run that was
                        // stopped by another error and not cancelled keeps whatever state that
                        // error posted.
                        if (getResult() != 6) {
                            if (!stopped && !cancelled) {
                                setState(3);
                            } else if (cancelled) {
                                setState(5);
                            }
                        }
                    } else // stopped
                    {
                        throw new Exception();
                    }
                } else {
                    throw new Exception();
                }
            } catch (Exception e) {
                // Errors after a stop are not reported again, since the code that set stopped has
                // already posted its state.
                if (!stopped) {
                    setStateAndResult(7, 6);
                }
            } finally {
                if (binderSession != null) {
                    // After a stop, a socket still connected gets 500 ms before disconnect, giving
                    // the printer time to handle the last command.
                    if (stopped && binderSession.isConnected()) {
                        ImageUtil.sleepMillis(500);
                    }
                    binderSession.disconnect(false);
                }
            }

            ConverterSession.getInstance(context.getApplicationContext()).release();

            // Cancelled is set again after cleanup, so the last state the listener sees for a
            // cancelled job is 5.
            if (cancelled) {
                setState(5);
            }

            // Cleared last so the next execute cannot start while this session's socket and
            // converter are still held.
            active.set(false);
        }
    }

}
