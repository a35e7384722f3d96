/*
 * Scans a JPEG stream marker by marker up to the start of scan, collecting frame information from
 * the SOF0 segment, and can be written to and rebuilt from a Parcel.
 */
package app.gallery.bitmap;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class JpegInfo implements Parcelable {
	public FrameInfo frame; // フレームのタイプとフレームの大きさ
	public int orientation = -1; // イメージの向き


	public enum Marker {
		SOI(new byte[] {}), // Start Of Image
		SOF0(new byte[] {}), // Start Of Frame
		SOS(new byte[] {}); // Start Of Scan

		public final byte[] signature;

		Marker(byte[] signature) {
			this.signature = signature;
		}
	}

	/**
	 * Load information from a JPEG img.
	 */
	public static JpegInfo parse(InputStream ins) throws IOException {
		Marker[] markers = Marker.values();
		Marker target = Marker.SOI;
		Marker marker;
		JpegInfo info = new JpegInfo();
		byte[] data;
		// The stream must begin with the SOI signature; otherwise null is returned without reading
		// further.
		if(!Arrays.equals(readBytes(ins, 2), target.signature))
			return null;
		do {
			data = readBytes(ins, 2);
			marker = null;
			for(Marker x : markers) {
				if(Arrays.equals(data, x.signature)) {
					marker = x;
					break;
				}
			}
			// Reaching the start of scan ends the header walk and returns whatever frame was
			// found, possibly null.
			if(marker == Marker.SOS)
				return info;
			data = readBytes(ins, 2);
			// The two-byte big-endian length counts its own two bytes, hence minus 2; for example,
			// 0x00 0x11 leaves 15 payload bytes.
			int length = (0xff & data[0]) * 256 + (0xff & data[1]) - 2;
			if(length < 1)
				return null;
			if(marker == null || marker == target) {
				// Unrecognized segments are skipped; a short skip, as at end of stream, makes the
				// whole parse return null.
				if(length != ins.skip(length))
					return null;
				continue;
			}
			if(marker == Marker.SOF0) {
				data = readBytes(ins, length);
				FrameInfo frame = null;
				// The body must hold six header bytes plus three per component; for example, three
				// components need 6 + 9 = 15 bytes, otherwise frame is left null.
				if(data.length >= 6 && data[5] >= 1 && data.length == 6 + data[5] * 3)
					frame = new FrameInfo(data);
				info.frame = frame;
				continue;
			}
			throw new RuntimeException();
		} while(true);
	}

	@NonNull
	public static byte[] readBytes(InputStream inputStream, int length) throws IOException {
		byte[] buffer = new byte[length];
		int position = 0;
		do {
			// read may return fewer bytes than asked for, so this loops until the buffer is full
			// and throws IOException at end of stream.
			int  n = inputStream.read(buffer, position, length - position);
			if (n  == -1) throw new IOException();
			position += n;
		} while (position != length);
		return buffer;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeToParcel and the Parcel constructor must keep the same order: frame, then
		// orientation.
		dest.writeParcelable(this.frame, 0);
		dest.writeInt(this.orientation);
	}

	public JpegInfo() {
	}

	public JpegInfo(Parcel source) {
		this.frame = source.readParcelable(JpegInfo.class.getClassLoader());
		this.orientation = source.readInt();
	}

	public static final Creator<JpegInfo> CREATOR = new Creator<JpegInfo>() {
		@Override
		public JpegInfo createFromParcel(Parcel source) {
			return new JpegInfo(source);
		}

		@Override
		public JpegInfo[] newArray(int size) {
			return new JpegInfo[size];
		}
	};

}
