/*
 * Carries a print job's printer MAC address, image URIs, nickname and device id between Android
 * components as a Parcelable. writeToParcel writes each field in turn as an int flag, 0 when
 * present and -1 when absent, followed by the value. The Parcel constructor reads the same four
 * flags in the same order, so the two must change together.
 */
package printer;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

public class PrintJobData implements Parcelable {
	public byte[] macAddress;
	public List<Uri> uris;
	public String nickname;
	public String deviceId;

	public static final Creator<PrintJobData> CREATOR = new Creator<PrintJobData>() {
		@Override
		public PrintJobData createFromParcel(Parcel source) {
			return new PrintJobData(source);
		}
		
		@Override
		public PrintJobData[] newArray(int size) {
			return new PrintJobData[size];
		}
	};
	
	public PrintJobData(byte[] address, List<Uri> content,
			String nickname, String deviceid) {
		this.macAddress = address;
		this.uris = content;
		this.nickname = nickname;
		this.deviceId = deviceid;
	}
	
	public PrintJobData(Parcel source) {
		int type = source.readInt();
		this.macAddress = null;
		if (type == 0) {
			// The reader sizes the array to 6 bytes, matching the only MAC length writeToParcel
			// ever emits.
			this.macAddress = new byte[6];
			source.readByteArray(this.macAddress);
		}
		type = source.readInt();
		this.uris = null;
		if (type == 0) {
			java.lang.Object[] os = source.readParcelableArray(
					Uri.class.getClassLoader());
			Uri[] uris = Arrays.copyOf(os, os.length, Uri[].class);
			// Arrays.asList gives a fixed-size list backed by the copied array.
			this.uris = Arrays.asList(uris);
		}
		type = source.readInt();
		this.nickname = null;
		if (type == 0) {
			this.nickname = source.readString();
		}
		type = source.readInt();
		this.deviceId = null;
		if (type == 0) {
			this.deviceId = source.readString();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A MAC address is written only when it is exactly 6 bytes; any other length goes out as
		// absent and comes back null.
		if (this.macAddress == null) {
			dest.writeInt(-1);
		} else if (this.macAddress.length != 6) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(0);
			dest.writeByteArray(this.macAddress);
		}
		if (this.uris == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(0);
			dest.writeParcelableArray(this.uris.toArray(
					new Uri[this.uris.size()]), 0);
		}
		if (this.nickname == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(0);
			dest.writeString(this.nickname);
		}
		if (this.deviceId == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(0);
			dest.writeString(this.deviceId);
		}
	}
	
}
