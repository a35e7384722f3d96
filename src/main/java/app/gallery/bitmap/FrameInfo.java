/*
 * Holds the image height, width and per-component sampling factors read from a JPEG start-of-frame
 * segment, and can be written to and rebuilt from a Parcel. The byte constructor parses a segment
 * body without its length field, as JpegInfo.parse reads it.
 */
package app.gallery.bitmap;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Arrays;

public class FrameInfo implements Parcelable {
	public final int height; // ビットマップの高さ

	public final int width; // ビットマップの幅

	@NonNull
	public final Component[] components;

	public FrameInfo(@NonNull byte[] source) {
		// Byte 5 holds the component count, and each component takes three bytes starting at
		// offset 6; the third byte of each is not kept. Callers must check the array length first,
		// as JpegInfo.parse does.
		components = new Component[source[5]];
		for(int i=0; i < components.length; ++i) {
			int index = i * 3 + 6;
			components[i] = new Component(source[index], source[index+1]);
		}
		// Height and width are big-endian 16-bit values masked to unsigned; for example, bytes
		// 0x01 and 0xE0 give 256 * 1 + 224 = 480.
		height = 256 * (0xFF & source[1]) + (0xFF & source[2]);
		width = 256 * (0xFF & source[3]) + (0xFF & source[4]);
	}

	public FrameInfo(Parcel source) {
		// Fields are read in the order writeToParcel writes them: height, width, then the
		// component array.
		height = source.readInt();
		width = source.readInt();
		Parcelable[] parcelables = source.readParcelableArray(Component.class.getClassLoader());
        // readParcelableArray returns Parcelable[], so the elements are copied into a Component[]
        // of the same length.
        components = Arrays.copyOf(parcelables, parcelables.length, Component[].class);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(height);
		dest.writeInt(width);
		dest.writeParcelableArray(components, 0);
	}

	public static final Creator<FrameInfo> CREATOR = new Creator<FrameInfo>() {
		@Override
		public FrameInfo createFromParcel(Parcel source) {
			return new FrameInfo(source);
		}

		@Override
		public FrameInfo[] newArray(int size) {
			return new FrameInfo[size];
		}
	};

	// イメージのコンポーネント
	public static class Component implements Parcelable {
		public final byte componentId; // コンポーネントID(grey, chroma1, chroma2)

		public final byte horizontalSampling;

		public final byte verticalSampling;

		public Component(byte componentId, byte components) {
			this.componentId = componentId;
			// The sampling byte packs horizontal sampling in the high nibble and vertical sampling
			// in the low nibble; for example, 0x21 gives 2 and 1.
			horizontalSampling = (byte)(components >> 4 & 0x0F);
			verticalSampling = (byte)(components & 0x0F);
		}

		public Component(Parcel source) {
			this.componentId = source.readByte();
			this.horizontalSampling = source.readByte();
			this.verticalSampling = source.readByte();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeByte(this.componentId);
			dest.writeByte(this.horizontalSampling);
			dest.writeByte(this.verticalSampling);
		}

		public static final Creator<Component> CREATOR = new Creator<Component>() {
			@Override
			public Component createFromParcel(Parcel source) {
				return new Component(source);
			}

			@Override
			public Component[] newArray(int size) {
				return new Component[size];
			}
		};
	}


}
