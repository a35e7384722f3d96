/*
 * Runs on a background thread to turn a WebView page into a set of JPEG page images, reporting to
 * `callback` with status codes: 0 done, 1 cancelled, -1 failed, 2 when it waits for a page
 * picture, 3 on progress. It waits up to 5 seconds, sends 2, and blocks until other code sets
 * `pageReady`, `picture`, `totalHeight` and `viewportHeight` and calls notify on this object. It
 * then scrolls the WebView one viewport at a time through `uiHandler`, sends 2 again and waits for
 * a second picture. That picture is cut into A4-ratio slices, each written as a JPEG to the temp
 * directory, and the list of Uris is stored in `resultUris`. `cancel()` and the page signal share
 * this object's monitor, and they wake every wait.
 */
package app.gallery.bitmap;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Handler;
import android.os.Process;
import android.webkit.WebView;

import app.print.image.ImageUtil;
import app.storage.AppPaths;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class PageCaptureTask implements Runnable {

    /**
     * A Handler built with no arguments binds to the Looper of the constructing thread, so the
     * scroll Runnables posted below run on that thread.
     */
    public  Handler uiHandler = new Handler();
    public  String              baseName;
    public  Handler             callback;
    public  boolean          valid           = false;
    public  String           error;
    public  ArrayList<Uri> resultUris       = null;
    public  boolean              cancelled    = false;
    public  boolean              pageReady    = false;
    public  WebView              webView      = null;
    public  long                 elapsedMillis;
    public  ContentResolver      resolver;
    public  int                  scrollPosition   = 0;
    public  double               progress      = 0;
    public  Picture              picture    = null;
    public  int                  viewportHeight;
    public  int                  totalHeight;

    /**
     * Sets the flag under the monitor and calls notifyAll so any wait in `run()` returns at once
     * and sees the cancellation.
     */
    public void cancel() {
        try {
            synchronized (this) {
                cancelled = true;
                notifyAll();
            }
        } catch (Exception err) {
            String msg = err.toString();
        }
    }

    /**
     * Once `cancelled` is set, nothing is sent to the handler, and that includes code 1.
     */
    public final void sendStatus(int statusCode) {
        if (callback != null) {
            if (!cancelled) callback.sendEmptyMessage(statusCode);
        }
    }

    /**
     * Adds to the progress, caps it at 100 and publishes it as status 3. A call with 0 only
     * republishes a value that was set directly.
     */
    public final void addProgress(double plus) {
        if (cancelled) return;
        progress += plus;
        if (progress > 100.0) progress = 100.0;
        sendStatus(3);
    }

    /**
     * If any argument is null, the constructor returns with `valid` false and `error` unset, and
     * `run()` then reports -1.
     */
    public PageCaptureTask(ContentResolver resolver, WebView webView, Handler handler, String baseName) {
        valid          = false;
        resultUris     = null;
        cancelled      = false;
        pageReady      = false;
        this.webView   = null;
        callback       = null;
        scrollPosition = 0;
        picture        = null;
        progress       = 0.0;
        if (resolver == null || webView == null || handler == null) return;
        if (baseName == null) return;
        this.resolver  = resolver;
        error          = "";
        this.webView   = webView;
        callback       = handler;
        this.baseName  = baseName;
        elapsedMillis  = 0;
        valid          = true;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // An invalid task reports failure at once, with `baseName` as the error text.
        if (!valid) {
            error = baseName;
            sendStatus(-1);
            return;
        }

        try {
            synchronized (this) {
                long start = System.currentTimeMillis();
                // The timed wait loops because `wait` can return early. `cancel()` ends the
                // 5-second pause at once.
                while (!cancelled) {
                    elapsedMillis = System.currentTimeMillis() - start;
                    if (elapsedMillis >= 5000) break;
                    this.wait(5000 - elapsedMillis);
                }
            }
        } catch(InterruptedException ex) {}
        if (cancelled) {
            sendStatus(1);
            return;
        }

        // Asks the listener for the first picture with its heights, and then blocks until
        // `pageReady`.
        sendStatus(2);

        try {
            synchronized (this) {
                while (!pageReady && !cancelled) this.wait();
                // Clears the flag so the next wait needs a new signal.
                pageReady = false;
            }
        } catch(InterruptedException ex) {}
        if (cancelled) {
            sendStatus(1);
            return;
        }

        if (picture == null) {
            sendStatus(-1);
            return;
        }
        // A zero height would divide by zero in the chunk formula below.
        if (totalHeight <= 0 || viewportHeight <= 0) {
            error = baseName;
            sendStatus(-1);
            return;
        }

        // Cleared so the check after the second wait can tell whether a new picture arrived.
        picture = null;
        // The scroll phase is worth 50 percent, split across ceil(totalHeight/viewportHeight)
        // viewports. For example, total 2500 and viewport 1000 give 3 viewports, a chunk of about
        // 16.67, scroll positions 1000 and then 1500, and the loop stops at 2500.
        double chunk = 50.0 / ((totalHeight + viewportHeight - 1) / viewportHeight);
        scrollPosition = viewportHeight;
        while (scrollPosition < totalHeight) {

            if (cancelled) {
                sendStatus(1);
                return;
            }

            // Pulls the last step back so the final viewport ends exactly at the bottom of the
            // page.
            scrollPosition = Math.min(scrollPosition, totalHeight - viewportHeight);
            // The scroll is posted because the WebView must be touched on its own thread. A
            // cancelled task scrolls back to the top.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        webView.scrollTo(0, (cancelled ? 0 : scrollPosition));
                    } catch(Exception err) {
                        String errstr = err.toString();
                    }
                }
            });

            try {
                synchronized (this) {
                    System.currentTimeMillis();
                    while (!cancelled) {
                        elapsedMillis = System.currentTimeMillis() - elapsedMillis;
                        if (elapsedMillis >= 2000) break;
                        this.wait(2000 - elapsedMillis);
                    }
                }
            } catch (InterruptedException ex) {}

            addProgress(chunk);

            scrollPosition += viewportHeight;
        }

        // Progress is set to 50 whatever the chunks added up to, and it is then published.
        progress = 50.0;
        addProgress(0);
        sendStatus(2);

        try {
            synchronized (this) {
                while (!pageReady && !cancelled) this.wait();
                pageReady = false;
            }
        } catch(InterruptedException ex) {}
        if (cancelled) {
            sendStatus(1);
            return;
        }

        ArrayList<Uri> uriList = null;

        // With no new picture, `uriList` stays null and the task reports -1.
        if (picture == null) {
        } else if (picture.getWidth() <= 0 || picture.getHeight() <= 0) {
            error = baseName;
        } else {

            addProgress(5.0);
            if (cancelled) {
                picture = null;
            } else {
                Picture inputPic    = picture;
                // The percentage still left is shared equally among the output pages.
                int     maxProgress = (int) (100.0 - progress);
                Picture pic = inputPic;
                ArrayList<Uri> resultUris = new ArrayList<>();
                resultUris.clear();
                if (pic != null) {
                    int pageWidth   = pic.getWidth();
                    int realHeight  = pic.getHeight();
                    // page height in the A4 ratio (297 x 210)
                    int pageHeight  = (int) ((double) pageWidth * 297 / 210);
                    OutputStream  stream    = null;
                    Bitmap        bitmap    = null;
                    try {
                        // One bitmap is reused for every page and cleared to white before each
                        // draw.
                        bitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
                        Canvas  canvas    = new Canvas(bitmap);
                        double posScale   = (double) realHeight / (double) pageHeight;
                        // This is the page count. For example, a 4000-pixel picture at a page
                        // height of 1485 gives 2.69, which rounds up to 3 pages at offsets 0, 1485
                        // and 2970.
                        int    posDiv     = (int) Math.ceil(posScale);
                        int    posStep    = maxProgress / posDiv;
                        int    posPixels  = 0;
                        while (!cancelled) {
                            if (posPixels >= realHeight) break;
                            canvas.drawColor(Color.WHITE);
                            if (posPixels == 0) {
                                canvas.translate(0.0f, 0);
                            } else {
                                // Canvas translations add up, so each later page moves the drawing
                                // up one more page height.
                                canvas.translate(0.0f, (float)(pageHeight * -1));
                            }
                            pic.draw(canvas);
                            String tempPath = AppPaths.tempDir + "/" + String.format("temp_%s", System.currentTimeMillis()) + ".jpg";
                            Uri resultUri = Uri.fromFile(new File(tempPath));
                            // A null stream skips the write, but the Uri is still added below.
                            stream    = resolver.openOutputStream(resultUri);
                            if (stream != null) {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                try {
                                    stream.close();
                                } catch (IOException err) {
                                    error = baseName;
                                    String msg = err.toString();
                                }
                                stream = null;
                            }
                            resultUris.add(resultUri);
                            addProgress(posStep);
                            posPixels += pageHeight;
                        }

                        if (bitmap != null) bitmap.recycle();
                        bitmap = null;
                    } catch (Exception err) {
                        error = baseName;
                        String msg = err.toString();
                    } catch (OutOfMemoryError err) {
                        error = baseName;
                        String msg = err.toString();
                    } finally {
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException err) {
                                error = baseName;
                                String msg = err.toString();
                            }
                            stream = null;
                        }
                        if (bitmap != null) bitmap.recycle();
                        bitmap = null;
                        // After any recorded error or a cancellation, every file written so far is
                        // deleted and the list is emptied.
                        if (!error.equals("") || cancelled) {
                            try {
                                ImageUtil.deleteUris(resultUris, resolver);
                            } catch (Exception err) {
                                String msg = err.toString();
                            }
                            resultUris.clear();
                        }
                    }
                }
                // Only a non-empty list becomes the result. An empty one leads to -1.
                if (resultUris.size() > 0) {
                    picture     = null;
                    uriList     = resultUris;
                }
            }
        }
        // Publishes the list in the field for the listener to read once status 0 arrives.
        resultUris = uriList;
        if (resultUris == null) {
            sendStatus(-1);
            return;
        }
        progress = 100.0;
        addProgress(0);
        sendStatus(0);
    }
}
