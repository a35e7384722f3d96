package app.gallery.bitmap;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.print.image.ImageUtil;
import bitmap.decode.UriBitmapLoader;
import app.storage.AppPaths;

/**
 * One image to print, carried between the screens in "params.PRINT": its URI, the temporary copy
 * the print makes of it, and its edit state (selection, crop, trimming, orientation).
 */
public class ImageItem implements Parcelable {
    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };

    /** The image as the user picked it. */
    public Uri uri;
    /** Where an edited copy is written, and the copy sent to the printer. */
    public Uri tempUri;
    public Uri pending;

    public boolean selected;
    public boolean edited;
    public boolean completed;
    public boolean specialMedia;
    public int order;

    /** The frame the image is fitted or trimmed in: 1 landscape, 0 portrait (the preview's, the editor's and its viewer's). */
    public int orientation;
    /** 1 JPEG, 2 any other image, 0 not loaded. */
    public int format;
    public JpegInfo jpegInfo;

    public boolean cropEnabled = true;
    public RectF cropRect;
    public RectF frameRect;
    public boolean fitExact;
    public int maxSize;
    public boolean hasRegion;
    public RectF region;

    public boolean trimming;
    public boolean trimmed;
    public RectF trimmingRect;
    public RectF trimmingInfo;
    public RectF trimBounds;

    public ImageItem(Uri uri) {
        this.uri = uri;
    }

    public ImageItem(Uri uri, boolean selected, @Nullable RectF frameRect, int orientation) {
        this(uri);
        this.selected = selected;
        this.frameRect = frameRect;
        this.orientation = orientation;
    }

    public ImageItem(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
        tempUri = in.readParcelable(Uri.class.getClassLoader());
        pending = in.readParcelable(Uri.class.getClassLoader());
        selected = in.readByte() != 0;
        edited = in.readByte() != 0;
        completed = in.readByte() != 0;
        specialMedia = in.readByte() != 0;
        order = in.readInt();
        orientation = in.readInt();
        format = in.readInt();
        jpegInfo = in.readParcelable(JpegInfo.class.getClassLoader());
        cropEnabled = in.readByte() != 0;
        cropRect = in.readParcelable(RectF.class.getClassLoader());
        frameRect = in.readParcelable(RectF.class.getClassLoader());
        fitExact = in.readByte() != 0;
        maxSize = in.readInt();
        hasRegion = in.readByte() != 0;
        region = in.readParcelable(RectF.class.getClassLoader());
        trimming = in.readByte() != 0;
        trimmed = in.readByte() != 0;
        trimmingRect = in.readParcelable(RectF.class.getClassLoader());
        trimmingInfo = in.readParcelable(RectF.class.getClassLoader());
        trimBounds = in.readParcelable(RectF.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeParcelable(tempUri, flags);
        dest.writeParcelable(pending, flags);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (edited ? 1 : 0));
        dest.writeByte((byte) (completed ? 1 : 0));
        dest.writeByte((byte) (specialMedia ? 1 : 0));
        dest.writeInt(order);
        dest.writeInt(orientation);
        dest.writeInt(format);
        dest.writeParcelable(jpegInfo, flags);
        dest.writeByte((byte) (cropEnabled ? 1 : 0));
        dest.writeParcelable(cropRect, flags);
        dest.writeParcelable(frameRect, flags);
        dest.writeByte((byte) (fitExact ? 1 : 0));
        dest.writeInt(maxSize);
        dest.writeByte((byte) (hasRegion ? 1 : 0));
        dest.writeParcelable(region, flags);
        dest.writeByte((byte) (trimming ? 1 : 0));
        dest.writeByte((byte) (trimmed ? 1 : 0));
        dest.writeParcelable(trimmingRect, flags);
        dest.writeParcelable(trimmingInfo, flags);
        dest.writeParcelable(trimBounds, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setCropAvailable(boolean available) {
        this.cropEnabled = available;
    }

    /** Marks the image trimmed; clearing it drops the trimming area. */
    public void setTrimmed(boolean trimmed) {
        this.trimmed = trimmed;
        if (!trimmed) {
            this.trimBounds = null;
            this.trimmingRect = null;
        }
    }

    /**
     * Names the temporary copy, then reads the image's type and, for a JPEG, its JPEG frame (with
     * its EXIF orientation).
     */
    public void load(@NonNull ContentResolver resolver) {
        if (tempUri == null) {
            ImageUtil.createDirectoryPath(AppPaths.tempDir, true);
            tempUri = Uri.fromFile(new File(AppPaths.tempDir + "/" + ImageUtil.createTempFileName() + ".jpg"));
        }
        String mime = ImageUtil.getMimeTypeOfUri(resolver, uri);
        format = "image/jpeg".equalsIgnoreCase(mime) ? 1 : 2;
        if (format != 1) {
            return;
        }
        try (InputStream in = resolver.openInputStream(uri)) {
            if (in != null) {
                jpegInfo = JpegInfo.parse(in);
            }
        } catch (IOException | RuntimeException e) {
            jpegInfo = null;
        }
    }

    /** Deletes the temporary copy. */
    public void release() {
        if (tempUri != null && "file".equals(tempUri.getScheme())) {
            new File(tempUri.getPath()).delete();
        }
        tempUri = null;
    }

    /**
     * The area the trimming keeps (the default crop when none was set), or null when the image is
     * not trimmed.
     */
    @Nullable
    public RectF computeTrimBounds(@NonNull Context context) {
        RectF area = trimmingRect != null ? trimmingRect : cropRect != null ? cropRect : getDefaultRect(context);
        return trimmed ? new RectF(area) : null;
    }

    /** The crop shown before the user changes it: the frame, else the whole image, in pixels. */
    public RectF getDefaultRect(@NonNull Context context) {
        if (frameRect != null) {
            return new RectF(frameRect);
        }
        BitmapFactory.Options bounds = ImageUtil.getImageBounds(new UriBitmapLoader(context.getContentResolver(), uri).source);
        return bounds != null ? new RectF(0f, 0f, bounds.outWidth, bounds.outHeight) : new RectF();
    }

    /** The temporary copies of the images, to be deleted when the print ends. */
    public static ArrayList<Uri> copyItems(@Nullable List<ImageItem> items) {
        ArrayList<Uri> uris = new ArrayList<>();
        if (items != null) {
            for (ImageItem item : items) {
                if (item.tempUri != null) {
                    uris.add(item.tempUri);
                }
            }
        }
        return uris;
    }

    public static List<Uri> getUriList(@Nullable List<ImageItem> items) {
        List<Uri> uris = new ArrayList<>();
        if (items != null) {
            for (ImageItem item : items) {
                uris.add(item.uri);
            }
        }
        return uris;
    }
}
