/*
 * Holds a named feature with a deprecated int version and a long version, and can be written to a
 * Parcel. Every read of the version goes through getVersion, which uses the int version only when
 * the long one is -1. So equals, hashCode, toString and the parcel all agree: a feature with
 * version -1 and oldVersion 5 equals one with version 5.
 */
package app.feature;

import android.os.Parcel;
import android.os.Parcelable.Creator;

import androidx.annotation.Nullable;

import app.feature.common.DescriptionHelper;
import app.feature.common.parcel.BaseParcelable;
import app.support.util.AppHelper;

import java.util.Arrays;

public class Feature extends BaseParcelable {

  public static final Creator<Feature> CREATOR = new FeatureCreator();

  public final String name;

  @Deprecated
  public final int oldVersion;

  public final long version;

  public Feature(String name, int oldVersion, long version) {
    this.name = name;
    this.oldVersion = oldVersion;
    this.version = version;
  }

  /**
   * Returns the version, falling back to the deprecated int version when the long version is -1.
   */
  public long getVersion() {
    // Example: version -1 and oldVersion 3 gives 3; version 7 gives 7, whatever oldVersion is.
    return version == -1L ? oldVersion : version;
  }

  @Override
  public boolean equals(final @Nullable Object obj) {
    if (obj instanceof Feature) {
      final Feature feature = (Feature) obj;
      // Names match when both are equal non-null strings or both are null.
      return (name != null && name.equals(feature.name)
          || name == null && feature.name == null)
          && getVersion() == feature.getVersion();
    }

    return false;
  }

  @Override
  public int hashCode() {
    // Hashes the same name and resolved version that equals compares, so equal features get equal
    // hashes.
    return Arrays.hashCode(new Object[]{name, Long.valueOf(getVersion())});
  }

  @Override
  public String toString() {
    final DescriptionHelper helper = AppHelper.newHolder(this);
    helper.add("name", name);
    helper.add("version", getVersion());
    return helper.toString();
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The position returned here goes to finishObjectHeader, so every field write must sit between
    // these two calls.
    int beginPos = AppHelper.beginHeader(out);
    AppHelper.writeStringField(out, 1, name, false);
    AppHelper.writeIntField(out, 2, oldVersion);
    // Field 3 gets the resolved version, which is oldVersion widened to long when version is -1.
    AppHelper.writeLongField(out, 3, getVersion());
    AppHelper.finishObjectHeader(out, beginPos);
  }
}
