/*
 * Base of a document opened from one file. The constructor wraps the file in a FileInfo and gives
 * the document the next id from DocumentSession's static counter, stored under "Id". For a "file"
 * URI with a path it also adds one PageInfo whose "PageId" is that id. Equality and hashing both
 * rest on the FileInfo hash.
 */
package app.document.session;

import app.file.meta.FileInfo;
import app.file.util.FileUtils;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class DocumentBase<T> {
    public final List<T> pages;
    public final FileInfo fileSource;

    public DocumentBase(File imageFile) {
        super();

        fileSource = new FileInfo(imageFile);
        URI uri = fileSource.uri;
        pages = new ArrayList<>();
        // The constructor only works when the instance is a DocumentSession, because the
        // attributes map and the id counter live there.
        DocumentSession ds = (DocumentSession) this;
        Object password = null;
        // Subclass fields still hold their defaults while this runs, so the map is always created
        // here; it survives only because DocumentSession gives attributes no initializer.
        if (ds.attributes == null) {
            ds.attributes = new HashMap<>();
        }
        // The counter starts at -1, so the first document gets id 0 and the next gets 1.
        int id = ++DocumentSession.nextId;
        ds.attributes.put("Id", String.valueOf(id));

        FileInfo fi = ds.fileSource;
        uri = fi == null ? null : fi.uri;
        if (uri != null && "file".equals(uri.getScheme())) {
            fi = ds.fileSource;
            String filePath = fi == null ? null : fi.path;
            // A file URI without a path leaves the page list empty.
            if (filePath == null) {
                return;
            }
            fi = ds.fileSource;
            int fileType = fi == null ? 0 : fi.typeCode;
            if (FileUtils.isDecodableImageType(fileType)) {
                password = ds.attributes.get("DecriptKey");
            } else if (fileType == 201) {
                password = ds.attributes.get("PdfPassword");
            }

            PageInfo pi = new PageInfo();
            Integer iid = Integer.valueOf(ds.attributes.get("Id"));
            pi.attributes.put("PageId", iid);
            ds.pages.add(pi);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else {
            // A document with no file source or a zero hash equals nothing, not even itself.
            int hash = this.hashCode();
            return obj instanceof DocumentBase && hash != 0 && hash == obj.hashCode();
        }
    }

    @Override
    public int hashCode() {
        return this.fileSource == null ? 0 : this.fileSource.hash;
    }
}
