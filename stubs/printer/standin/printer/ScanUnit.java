package standin.printer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Stand-in for the scanner unit of a printer: answers the binary scanner commands the app sends
 * after a CLSS ModeShift (GETSTATUS, S2H, SETPARAMS, STARTSCAN, GETCALIBRATION, GETSCANLINE, RID,
 * STOP, GETERROR) and keeps the scanner side of the CLSS job state (ModeShift, StartJob, EndJob).
 * Each started page is a JPEG made here from the SETPARAMS the app sent (size, resolution, colour)
 * and handed out in RID chunks. The printer stand-in hands it the payload of each scanner-channel
 * message and sends back what it returns; what it received is recorded in {@link #log}.
 */
public class ScanUnit {
    static final byte[] OK = {6, 6, 0, 0, 0, 0, 0, 0};
    static final byte[] NG = {0x15, 0x15, 0, 0, 0, 0, 0, 0};
    /** RID data per reply. */
    static final int CHUNK = 0x4000;

    /** Documents waiting in the ADF; 0 means the app scans from the platen. */
    public int adfSheets;
    /** Commands received, by name, in order. */
    public final List<String> log = new ArrayList<>();
    /** The JPEG pages handed out, in order. */
    public final List<byte[]> pages = new ArrayList<>();

    int nextJobId = 1;
    int jobId;
    byte[] params;
    byte[] page;
    int sent;
    boolean scanning;
    int errorClass;
    int errorCode;

    /** CLSS ModeShift: accepted with no job or with the open job; returns whether it was. */
    public synchronized boolean modeShift(String jobID) {
        log.add("ModeShift " + jobID.trim());
        return jobID.trim().isEmpty() || Integer.parseInt(jobID.trim()) == jobId;
    }

    /** CLSS StartJob: opens a job and returns its id, 0 while another job is open. */
    public synchronized int startJob() {
        log.add("StartJob");
        if (jobId != 0) {
            return 0;
        }
        jobId = nextJobId++;
        return jobId;
    }

    /** CLSS EndJob: closes the job of that id; returns whether one was open. */
    public synchronized boolean endJob(String jobID) {
        log.add("EndJob " + jobID.trim());
        if (jobId == 0 || Integer.parseInt(jobID.trim()) != jobId) {
            return false;
        }
        jobId = 0;
        scanning = false;
        return true;
    }

    /** Answers one scanner command (16-byte header, SETPARAMS 72 bytes). */
    public synchronized byte[] answer(byte[] cmd) throws IOException {
        if (cmd.length < 16 || cmd[1] != 0x20) {
            log.add("?");
            return NG;
        }
        switch (cmd[0] & 0xff) {
            case 0xF3: {
                log.add("GETSTATUS");
                byte[] r = reply(24);
                // byte 9 bit 0: no document in the ADF
                r[9] = (byte) (adfSheets > 0 ? 0 : 1);
                r[18] = (byte) (scanning ? 0x21 : 0);
                return r;
            }
            case 0xDB:
                log.add("S2H");
                return OK;
            case 0xD8:
                log.add("SETPARAMS");
                if (cmd.length < 72 || !checksumOk(cmd)) {
                    return error(3, 0);
                }
                params = cmd.clone();
                return OK;
            case 0xD9:
                log.add("STARTSCAN");
                if (params == null) {
                    return error(3, 0);
                }
                boolean adf = params[16] == 2;
                if (adf && adfSheets == 0) {
                    // no document in the ADF
                    return error(3, 0x3a00);
                }
                page = makePage(pages.size() + 1);
                pages.add(page);
                sent = 0;
                scanning = true;
                return OK;
            case 0xDA: {
                log.add("GETCALIBRATION");
                byte[] r = reply(16);
                r[8] = (byte) (scanning ? 3 : 0);
                return r;
            }
            case 0xDC:
                log.add("GETSCANLINE");
                return reply(16);
            case 0xD4:
                log.add("RID");
                return rid();
            case 0xEF:
                log.add("STOP");
                scanning = false;
                page = null;
                return OK;
            case 0xFF: {
                log.add("GETERROR");
                byte[] r = reply(24);
                r[8] = 0x70;
                r[10] = (byte) errorClass;
                r[15] = 6;
                r[20] = (byte) (errorCode >> 8);
                r[21] = (byte) errorCode;
                return r;
            }
            default:
                log.add("?");
                return NG;
        }
    }

    byte[] rid() {
        if (page == null) {
            return error(0x0b, 0);
        }
        int n = Math.min(CHUNK, page.length - sent);
        byte[] r = reply(16 + n);
        System.arraycopy(page, sent, r, 16, n);
        sent += n;
        if (sent == page.length) {
            // scan of this page done; the last one of the ADF also ends the document
            int flags = 0x08;
            if (params[16] == 2 && --adfSheets == 0) {
                flags |= 0x10;
            }
            r[8] = (byte) flags;
            scanning = false;
            page = null;
        }
        r[12] = (byte) (n >>> 24);
        r[13] = (byte) (n >>> 16);
        r[14] = (byte) (n >>> 8);
        r[15] = (byte) n;
        return r;
    }

    static boolean checksumOk(byte[] p) {
        byte b = 0;
        for (int i = 16; i < 71; i++) {
            b += p[i];
        }
        return p[71] == (byte) (b + 1);
    }

    static int u32(byte[] p, int at) {
        return ((p[at] & 0xff) << 24) | ((p[at + 1] & 0xff) << 16) | ((p[at + 2] & 0xff) << 8) | (p[at + 3] & 0xff);
    }

    /** A page as the SETPARAMS ask: their size in pixels, grey or colour. */
    byte[] makePage(int number) throws IOException {
        int w = Math.max(16, Math.min(10200, u32(params, 36)));
        int h = Math.max(16, Math.min(14100, u32(params, 40)));
        boolean gray = params[45] == 8;
        BufferedImage image = new BufferedImage(w, h, gray ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(number % 2 == 1 ? new Color(200, 30, 30) : new Color(30, 30, 200));
        g.setStroke(new BasicStroke(Math.max(2, w / 60)));
        g.drawRect(w / 10, h / 10, w * 8 / 10, h * 8 / 10);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, w / 8)));
        g.drawString("Page " + number, w / 5, h / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    byte[] error(int cls, int code) {
        errorClass = cls;
        errorCode = code;
        return NG;
    }

    static byte[] reply(int length) {
        byte[] r = new byte[length];
        System.arraycopy(OK, 0, r, 0, OK.length);
        return r;
    }
}
