package app.feature.common.parcel;

import android.os.Parcelable;

/**
 * Base of the parcelables written as a header and numbered fields; none carries file descriptors.
 */
public abstract class BaseParcelable implements Parcelable {

  @Override
  public int describeContents() {
    return 0;
  }
}
