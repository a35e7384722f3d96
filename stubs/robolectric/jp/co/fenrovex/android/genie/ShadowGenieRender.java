package jp.co.fenrovex.android.genie;

import android.content.res.AssetManager;

import app.print.image.ImageUtil;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

/**
 * Stands in for the native PDF renderer of the genie library behind GenieRender.jniStartRenderPDF:
 * renders the pages of the PDF given with PDFBox at the dpi given, cuts the trimming offsets (in
 * dots) off the edges, encodes each page as JPEG and hands it to renderNotifyCallback as the
 * native library does (32 progress, 48 page JPEG, 0xE0000000 finish). For a document opened with a
 * password each page's JPEG file bytes are handed over RC4-encrypted with it, through the app's own
 * cipher (ImageUtil.wrapInputStream), as the app decrypts them. Returns the error codes
 * ({0} on success).
 */
@Implements(GenieRender.class)
public class ShadowGenieRender {

    /** Error code returned when the document can't be opened or rendered. */
    static final int ERROR_RENDER = 134217728;

    @RealObject
    private GenieRender realObject;

    @Implementation
    protected int[] jniStartRenderPDF(String filePath, String password, int outputFormatValue,
            int mediaShortEdge, int mediaLongEdge, int outputOrientationIndex, boolean autoRotate,
            boolean paperFitting, int dpi, String pageRange, int bandWidth, int rollPaperWidthPixel,
            boolean paperSaving, int rotation180Index, boolean reverse, int numPages,
            String[] fontFilesDirPaths, AssetManager am, int memoryLimit, String iccRgb, String iccCmyk,
            int intervalOfUpdateProgress, int nup, int order, double centerMarginX, double centerMarginY,
            int offsetTop, int offsetBottom, int offsetLeft, int offsetRight, int jpegQuality) {
        try (PDDocument doc = PDDocument.load(new File(filePath), password == null ? "" : password)) {
            List<Integer> pages = parseRange(pageRange, doc.getNumberOfPages());
            PDFRenderer renderer = new PDFRenderer(doc);
            float quality = (jpegQuality > 0 && jpegQuality <= 100) ? jpegQuality / 100f : 0.9f;
            int output = 0;
            for (int page : pages) {
                if (!notify(32, page, pages.size(), null)) {
                    break;
                }
                BufferedImage image = renderer.renderImageWithDPI(page - 1, dpi > 0 ? dpi : 300, ImageType.RGB);
                int w = image.getWidth() - offsetLeft - offsetRight;
                int h = image.getHeight() - offsetTop - offsetBottom;
                if (w > 0 && h > 0 && (w != image.getWidth() || h != image.getHeight())) {
                    image = image.getSubimage(offsetLeft, offsetTop, w, h);
                }
                output++;
                byte[] jpeg = toJpeg(image, quality);
                if (password != null && !password.isEmpty()) {
                    // RC4 is its own inverse: the app's own decrypting stream encrypts the page
                    jpeg = ImageUtil.wrapInputStream(new BufferedInputStream(new ByteArrayInputStream(jpeg)), password).readAllBytes();
                }
                if (!notify(48, page, output, ByteBuffer.wrap(jpeg))) {
                    return new int[]{0};
                }
            }
            notify(0xE0000000, 0, 0, null);
            return new int[]{0};
        } catch (IOException | RuntimeException e) {
            return new int[]{ERROR_RENDER};
        }
    }

    private boolean notify(int message, int arg1, int arg2, ByteBuffer pixels) {
        Boolean go = ReflectionHelpers.callInstanceMethod(realObject, "renderNotifyCallback",
                ClassParameter.from(int.class, message),
                ClassParameter.from(int.class, arg1),
                ClassParameter.from(int.class, arg2),
                ClassParameter.from(ByteBuffer.class, pixels),
                ClassParameter.from(Object.class, null));
        return go != null && go;
    }

    /** "1", "2-4", "1,3" (1-based); null or empty means all pages. */
    static List<Integer> parseRange(String range, int count) {
        List<Integer> pages = new ArrayList<>();
        if (range == null || range.trim().isEmpty()) {
            for (int i = 1; i <= count; i++) {
                pages.add(i);
            }
            return pages;
        }
        for (String part : range.split(",")) {
            String[] ends = part.trim().split("-");
            int from = Integer.parseInt(ends[0].trim());
            int to = ends.length > 1 ? Integer.parseInt(ends[1].trim()) : from;
            for (int i = Math.max(1, from); i <= Math.min(count, to); i++) {
                pages.add(i);
            }
        }
        return pages;
    }

    private static byte[] toJpeg(BufferedImage image, float quality) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(bytes)) {
            writer.setOutput(out);
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(quality);
            writer.write(null, new IIOImage(image, null, null), param);
        } finally {
            writer.dispose();
        }
        return bytes.toByteArray();
    }
}
