/*
 * Parcelable wrapper around a ShareState so that the shared URIs, text and four feature flags can
 * cross Android component boundaries. writeToParcel and the Parcel constructor must handle the
 * fields in the same order, and CREATOR, through ShareParcelableCreator, rebuilds instances from a
 * parcel.
 */
package app.menu;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class ShareParcelable implements Parcelable {

    public static final Creator<ShareParcelable> CREATOR = new ShareParcelableCreator();
    public ShareState state;
    @Override
    public int describeContents() {
        return 0;
    }

    public ShareParcelable() {
        this.state = new ShareState();
    }

    /**
     * Reads in exactly the order writeToParcel writes. Changing one side without the other shifts
     * every later field. Each flag is one byte, and any nonzero byte reads as true.
     */
    public ShareParcelable(Parcel parcel) {
        this.state = new ShareState();
        this.state.uris = parcel.readArrayList(Uri.class.getClassLoader());
        this.state.secondaryUris = parcel.readArrayList(Uri.class.getClassLoader());
        this.state.text = parcel.readString();
        this.state.wifiSetupEnabled = parcel.readByte() != 0;
        this.state.remoteUiEnabled = parcel.readByte() != 0;
        this.state.browserEnabled = parcel.readByte() != 0;
        this.state.loggingEnabled = parcel.readByte() != 0;
    }

    /**
     * Copies both URI lists into new ArrayLists, so adding to or removing from one instance's
     * lists does not affect the other. The Uri elements and text are shared, and null lists stay
     * null.
     */
    public ShareParcelable(@NonNull ShareParcelable source) {
        this.state = new ShareState();
        this.state.uris = source.state.uris != null ? new ArrayList<>(source.state.uris) : null;
        this.state.secondaryUris = source.state.secondaryUris != null ? new ArrayList<>(source.state.secondaryUris) : null;
        this.state.text = source.state.text;
        this.state.wifiSetupEnabled = source.state.wifiSetupEnabled;
        this.state.remoteUiEnabled = source.state.remoteUiEnabled;
        this.state.browserEnabled = source.state.browserEnabled;
        this.state.loggingEnabled = source.state.loggingEnabled;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Booleans are written as single bytes, 1 or 0, because the reading constructor decodes
        // them with readByte.
        parcel.writeList(this.state.uris);
        parcel.writeList(this.state.secondaryUris);
        parcel.writeString(this.state.text);
        parcel.writeByte((byte) (this.state.wifiSetupEnabled ? 1 : 0));
        parcel.writeByte((byte) (this.state.remoteUiEnabled ? 1 : 0));
        parcel.writeByte((byte) (this.state.browserEnabled ? 1 : 0));
        parcel.writeByte((byte) (this.state.loggingEnabled ? 1 : 0));
    }

    public static class ShareState {
        public ArrayList<Uri> uris;
        public ArrayList<Uri> secondaryUris;
        public String text;
        public boolean wifiSetupEnabled;
        public boolean remoteUiEnabled;
        public boolean browserEnabled;
        public boolean loggingEnabled;
    }
}
