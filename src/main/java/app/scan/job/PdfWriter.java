/*
 * Builds a PDF of JPEG page images by appending objects to a RandomAccessFile and recording the
 * byte offset of each object for the cross-reference table. For each page the caller calls
 * writePage, which writes the page object, its drawing stream and the image header. Then copyImage
 * streams the image bytes, and endImage closes the image stream and writes its length.
 * finish(true) writes the page tree, catalog, info and xref through writeDocument and closes the
 * file, while finish(false) closes it and deletes the temp PDF and temp images. Objects 1 to 3 are
 * fixed, and each page takes the next five object numbers.
 */
package app.scan.job;

import android.content.ContentResolver;
import android.net.Uri;

import app.print.status.ScanException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PdfWriter {

    public ArrayList<PdfPage> pages = new ArrayList<>();
    public ArrayList<Uri> tempUris = new ArrayList<>();
    public int imageWidth;
    public int imageHeight;
    public Uri imageUri;
    public RandomAccessFile output = null;
    public byte[] buffer = new byte[4096];
    public File tempFile = null;
    /**
     * Incremented by writePage and written as the page tree's /Count; finish does not reset it.
     */
    public int pageCount;
    /**
     * Highest object number written; writeDocument requires it to equal 3 plus five per page, so
     * it must start at 3 before the first page.
     */
    public int objectCount;
    /**
     * Index 0 holds the xref position used by startxref, and indices 1 to 3 hold objects 1 to 3,
     * so the array must have at least four entries before writeDocument runs.
     */
    public long[] offsets;
    public boolean rotated;
    public int dpi;

    /**
     * Each later step still runs after a failure, and any failure in writing the document, closing
     * the file or deleting a temp image makes the result false. Afterwards the temp file, output,
     * temp URIs and pages are cleared, but pageCount and objectCount keep their values.
     */
    public boolean finish(boolean done)
    {
        boolean succeeded = true;

        if(done)
        {
            try
            {
                writeDocument(output, pages);
            }
            catch(IOException | ScanException thx)
            {
                succeeded = false;
            }
        }

        if(output != null)
        {
            try
            {
                output.close();
            }
            catch(IOException thx)
            {
                succeeded = false;
            }
        }

        // Only an abandoned document removes its files here; on success the temp images stay in
        // place.
        if(!done)
        {
            //delete temp pdf file
            if(tempFile != null)
            {
                if(tempFile.exists())
                {
                    tempFile.delete();
                }
            }

            //delete temp image files
            for(int i=0; i<tempUris.size(); i++)
            {
                try
                {
                    // Each URI's path is used as a local file path; a failure on one entry marks
                    // the result but the loop continues with the rest.
                    File f = new File(tempUris.get(i).getPath());
                    if(f.exists())
                    {
                        f.delete();
                    }
                }
                catch(Exception thx)
                {
                    succeeded = false;
                }
            }
        }

        tempFile = null;
        output = null;
        tempUris.clear();
        pages.clear();

        return succeeded;
    }

    /**
     * The page tree, catalog and info objects come after all the page objects, then the xref and
     * the trailer follow.
     */
    public final void writeDocument(RandomAccessFile ostream, ArrayList<PdfPage> pdfPages)
            throws ScanException, IOException
    {
        int count = objectCount + 1;
        offsets[2] = currentOffset(ostream);

        ostream.writeBytes("2 0 obj\n<<\n/Type /Pages\n/Kids [ ");
        for(PdfPage page : pdfPages)
            ostream.writeBytes(String.format(Locale.ENGLISH, "%d 0 R ", page.objectNumber));
        ostream.writeBytes(String.format(Locale.ENGLISH, "]\n/Count %d\n>>\nendobj\n", pageCount));

        offsets[1] = currentOffset(ostream);
        ostream.writeBytes("1 0 obj\n<<\n/Type /Catalog\n/Pages 2 0 R\n>>\nendobj\n");

        offsets[3] = currentOffset(ostream);
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String datetime = simpleDateFormat.format(date);
        simpleDateFormat = new SimpleDateFormat("Z", Locale.getDefault());
        StringBuffer timezone = new StringBuffer(simpleDateFormat.format(date));
        // Z gives a form such as +0900; inserting a quote after the sign and hours and appending
        // another yields +09'00', the PDF date offset form.
        timezone.insert(3, "'");
        timezone.append("'");
        String value = "(D:" + datetime + timezone + ")";
        value = String.format("3 0 obj\n<<\n/Creator (Canon SC1001)\n/Producer (Canon EPP)\n/CreationDate %s\n>>\nendobj\n", value);
        ostream.writeBytes(value);

        offsets[0] = currentOffset(ostream);
        ostream.writeBytes(String.format(Locale.ENGLISH, "xref\n0 %d\n0000000000 65535 f \n", count));
        // Xref entries must follow object number, so offsets 1, 2 and 3 are written in that order
        // rather than in the order the objects were written.
        value = String.format(Locale.ENGLISH,"%010d 00000 n \n%010d 00000 n \n%010d 00000 n \n",
                offsets[1], offsets[2], offsets[3]);
        ostream.writeBytes(value);

        count = 4;
        for(PdfPage page : pdfPages)
        {
            // page.offsets is indexed by object number minus the page's first object, so these
            // five entries cover objectNumber to objectNumber+4 in turn.
            for(int i=0; i<5; i++)
            {
                value = String.format(Locale.ENGLISH,"%010d 00000 n \n", page.offsets[i]);
                ostream.writeBytes(value);
                count++;
            }
        }

        // Example: with two pages count ends at 4 + 10 = 14, which matches only if objectCount is
        // 13; any other value would give an xref that does not fit the file, so it is rejected.
        if(count == objectCount + 1)
        {
            value = String.format(Locale.ENGLISH,
                    "trailer\n<<\n/Size %d\n/Root 1 0 R\n/Info 3 0 R\n>>\nstartxref\n%d\n%%%%EOF\n", objectCount + 1, offsets[0]);
            ostream.writeBytes(value);
        }
        else
            throw new ScanException("fatal");
    }

    // xref entries hold at most ten digits
    public final long currentOffset(RandomAccessFile ostream) throws ScanException, IOException
    {
        long offset = ostream.getFilePointer();
        if(offset <= 9999999999L)
            return offset;
        else
            throw new ScanException("fatal");
    }

    // closes the image stream and writes its length object
    public final void endImage(RandomAccessFile ostream, PdfPage page)
            throws ScanException, IOException
    {
        // Called after copyImage, when page.length holds the byte count that the image stream's
        // indirect /Length points to.
        ostream.writeBytes("endstream\nendobj\n");

        page.offsets[2] = currentOffset(ostream);
        String value = String.format(Locale.ENGLISH,
                "%d 0 obj\n%d\nendobj\n", page.objectNumber+2, page.length);
        ostream.writeBytes(value);
    }

    /**
     * Leaves the file inside the open image stream, positioned for copyImage.
     */
    public final void writePage(RandomAccessFile ostream, PdfPage page, int direction)
            throws ScanException, IOException
    {
        objectCount += 5;

        page.index = ++pageCount;
        // Page 1 takes objects 4 to 8 and page 2 takes 9 to 13, in the order page, image, image
        // length, contents, contents length.
        page.objectNumber = 4 + 5 * (page.index - 1);
        page.width = imageWidth;
        page.height = imageHeight;
        // Pixels become points at 72 per inch with integer division: 2480 pixels at 300 dpi give
        // 595. dpi must not be zero.
        page.scaledWidth = imageWidth * 72 / dpi;
        page.scaledHeight = imageHeight * 72 / dpi;
        page.length = 0;

        page.offsets[0] = currentOffset(ostream);

        // Any nonzero direction adds /Rotate 180 to the page.
        if(direction == 0)
        {
            String value = String.format(Locale.ENGLISH,
                    "%d 0 obj\n<<\n/Type /Page\n/Parent 2 0 R\n/Resources\n<<\n/XObject << /Im%d %d 0 R >>\n/ProcSet [ /PDF /%s ]\n>>\n/MediaBox [ 0 0 %d %d ]\n/Contents %d 0 R\n>>\nendobj\n",
                    page.objectNumber+0, page.index, page.objectNumber+1, "ImageC", page.scaledWidth, page.scaledHeight, page.objectNumber+3);
            ostream.writeBytes(value);
        }
        else
        {
            String value = String.format(Locale.ENGLISH,
                    "%d 0 obj\n<<\n/Type /Page\n/Parent 2 0 R\n/Resources\n<<\n/XObject << /Im%d %d 0 R >>\n/ProcSet [ /PDF /%s ]\n>>\n/Rotate 180\n/MediaBox [ 0 0 %d %d ]\n/Contents %d 0 R\n>>\nendobj\n",
                    page.objectNumber+0, page.index, page.objectNumber+1, "ImageC", page.scaledWidth, page.scaledHeight, page.objectNumber+3);
            ostream.writeBytes(value);
        }

        page.offsets[3] = currentOffset(ostream);
        String value = String.format(Locale.ENGLISH,
                "%d 0 obj\n<< /Length %d 0 R >>\nstream\n", page.objectNumber+3, page.objectNumber+4);
        ostream.writeBytes(value);

        value = String.format(Locale.ENGLISH,
                "q\n%d 0 0 %d 0 0 cm\n/Im%d Do\nQ\n", page.scaledWidth, page.scaledHeight, page.index);
        // The drawing commands are ASCII, so the character count equals the number of bytes
        // written.
        int dataLength = value.length();
        ostream.writeBytes(value);
        ostream.writeBytes("endstream\nendobj\n");

        page.offsets[4] = currentOffset(ostream);
        value = String.format(Locale.ENGLISH,
                "%d 0 obj\n%d\nendobj\n", page.objectNumber+4, dataLength);
        ostream.writeBytes(value);

        // The image length is an indirect object because the JPEG size is known only after
        // copyImage runs.
        page.offsets[1] = currentOffset(ostream);
        value = String.format(Locale.ENGLISH,
                "%d 0 obj\n<<\n/Length %d 0 R\n/Type /XObject\n/Subtype /Image\n/Width %d /Height %d\n/ColorSpace /%s\n/BitsPerComponent %d\n/Filter /DCTDecode\n>>\nstream\n",
                page.objectNumber+1, page.objectNumber+2, page.width , page.height, "DeviceRGB", 8);
        ostream.writeBytes(value);
    }

    /**
     * Copies the image bytes straight into the open image stream and stores their count in
     * page.length for endImage. Any failure while opening, reading or writing becomes a storage
     * ScanException, and a failure on close is ignored.
     */
    public final void copyImage(ContentResolver resolver, RandomAccessFile ostream, PdfPage page, Uri image)
            throws ScanException
    {
        InputStream in = null;
        int sum = 0;
        try
        {
            in = resolver.openInputStream(image);
            while(true)
            {
                int read = in.read(buffer);
                if(read < 0) break;
                sum += read;
                ostream.write(buffer, 0, read);
            }
            page.length = sum;
        }
        catch(Exception thx)
        {
            throw new ScanException("storage");
        }
        finally
        {
            if(in != null)
            {
                try
                {
                    in.close();
                }
                catch(IOException io)
                {
                    io.toString();
                }
            }
        }
    }

    public static class PdfPage {

        public int index; //pdf page index
        public int objectNumber; //first object number
        public int width; //image width
        public int height; //image height
        public int scaledWidth; //width scaled to pdf unit
        public int scaledHeight; //height scaled to pdf unit
        public long length; //image file size
        public long[] offsets; // file offsets of the page's objects

        public PdfPage()
        {
            offsets = new long[5];
        }
    }
}
