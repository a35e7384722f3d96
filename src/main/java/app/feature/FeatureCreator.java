package app.feature;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a Feature as Feature.writeToParcel writes it: a header with the total size, then fields
 * 1 (name), 2 (old int version) and 3 (long version), each with its id and size; unknown fields are
 * skipped.
 */
public class FeatureCreator implements Parcelable.Creator<Feature> {

  private static int readSize(Parcel in, int header) {
    return (header & 0xFFFF0000) == 0xFFFF0000 ? in.readInt() : header >>> 16;
  }

  @Override
  public Feature createFromParcel(Parcel in) {
    int size = readSize(in, in.readInt());
    int end = in.dataPosition() + size;
    String name = null;
    int oldVersion = 0;
    long version = -1L;
    while (in.dataPosition() < end) {
      int header = in.readInt();
      int length = readSize(in, header);
      int start = in.dataPosition();
      switch (header & 0xFFFF) {
        case 1:
          name = length == 0 ? null : in.readString();
          break;
        case 2:
          oldVersion = in.readInt();
          break;
        case 3:
          version = in.readLong();
          break;
        default:
          break;
      }
      in.setDataPosition(start + length);
    }
    in.setDataPosition(end);
    return new Feature(name, oldVersion, version);
  }

  @Override
  public Feature[] newArray(int size) {
    return new Feature[size];
  }
}
