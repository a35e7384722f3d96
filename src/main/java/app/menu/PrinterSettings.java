/*
 * Carries print-launch options between Android components as a Parcelable. The Parcel constructor
 * and writeToParcel serialize every field, and the copy constructor duplicates an instance field
 * by field. CREATOR lets the framework rebuild instances from a Parcel.
 */
package app.menu;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * Fields are written and read in one fixed order that differs from declaration order: fromApricot and
 * fromPhotoNav come right after disableAutoPrint; launchParam and inSetupFlow come last. writeToParcel and the
 * Parcel constructor must change together, or every later field is read misaligned.
 */
public class PrinterSettings implements Parcelable {
  /**
   * Required by Parcelable; newArray only allocates, leaving every slot null.
   */
  public static final Parcelable.Creator<PrinterSettings> CREATOR = new Parcelable.Creator<PrinterSettings>() {
      @Override
      public PrinterSettings createFromParcel(Parcel in) {
        return new PrinterSettings(in);
      }
      
      @Override
      public PrinterSettings[] newArray(int size) {
        return new PrinterSettings[size];
      }
    };
  
  public boolean skipPrinterCheck;
  
  /**
   * With the no-arg constructor ints start at -1, booleans at false and strings at null; parceling
   * or copying carries these defaults across unchanged.
   */
  public int connectionMode = -1;
  
  public int layoutSize = -1;
  
  public int callerType = -1;
  
  public boolean cloudPrint;
  
  public int printMode = -1;
  
  public boolean hasTrimming;
  
  public boolean disableAutoPrint;
  
  public String callerPackage;
  
  public boolean optionFlag;
  
  public boolean paperLocked;
  
  public int launchMode = -1;
  
  public boolean hideToolbarOptions;
  
  public String cloudServiceId;
  
  
  public int launchParam = -1;
  
  public boolean fromApricot;
  
  public boolean fromPhotoNav;
  
  public boolean inSetupFlow;
  
  public PrinterSettings() {}
  
  public PrinterSettings(Parcel in) {
    // Booleans travel as one byte, 1 or 0, and any nonzero byte reads back as true.
    this.skipPrinterCheck = (in.readByte() != 0);
    this.connectionMode = in.readInt();
    this.layoutSize = in.readInt();
    this.callerType = in.readInt();
    this.cloudPrint = (in.readByte() != 0);
    this.printMode = in.readInt();
    this.hasTrimming = (in.readByte() != 0);
    this.disableAutoPrint = (in.readByte() != 0);
    this.fromApricot = (in.readByte() != 0);
    this.fromPhotoNav = (in.readByte() != 0);
    // readString returns null when null was written, so callerPackage and cloudServiceId can
    // round-trip as null.
    this.callerPackage = in.readString();
    this.optionFlag = (in.readByte() != 0);
    this.paperLocked = (in.readByte() != 0);
    this.launchMode = in.readInt();
    this.hideToolbarOptions = (in.readByte() != 0);
    this.cloudServiceId = in.readString();
    this.launchParam = in.readInt();
    this.inSetupFlow = (in.readByte() != 0);
  }
  
  /**
   * Copies all eighteen fields. Strings are immutable, so sharing the references is enough. A new
   * field must be added here as well as to the Parcel constructor and writeToParcel.
   */
  public PrinterSettings(@NonNull PrinterSettings settings) {
    this.skipPrinterCheck = settings.skipPrinterCheck;
    this.connectionMode = settings.connectionMode;
    this.layoutSize = settings.layoutSize;
    this.callerType = settings.callerType;
    this.cloudPrint = settings.cloudPrint;
    this.printMode = settings.printMode;
    this.hasTrimming = settings.hasTrimming;
    this.disableAutoPrint = settings.disableAutoPrint;
    this.fromApricot = settings.fromApricot;
    this.fromPhotoNav = settings.fromPhotoNav;
    this.callerPackage = settings.callerPackage;
    this.optionFlag = settings.optionFlag;
    this.paperLocked = settings.paperLocked;
    this.launchMode = settings.launchMode;
    this.hideToolbarOptions = settings.hideToolbarOptions;
    this.cloudServiceId = settings.cloudServiceId;
    this.launchParam = settings.launchParam;
    this.inSetupFlow = settings.inSetupFlow;
  }
  
  /**
   * 0 declares that the flattened data holds no file descriptors.
   */
  public int describeContents() {
    return 0;
  }
  
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // flags is not consulted, so every write produces the same bytes for the same field values.
    dest.writeByte((byte)(this.skipPrinterCheck ? 1 : 0));
    dest.writeInt(this.connectionMode);
    dest.writeInt(this.layoutSize);
    dest.writeInt(this.callerType);
    dest.writeByte((byte)(this.cloudPrint ? 1 : 0));
    dest.writeInt(this.printMode);
    dest.writeByte((byte)(this.hasTrimming ? 1 : 0));
    dest.writeByte((byte)(this.disableAutoPrint ? 1 : 0));
    dest.writeByte((byte)(this.fromApricot ? 1 : 0));
    dest.writeByte((byte)(this.fromPhotoNav ? 1 : 0));
    dest.writeString(this.callerPackage);
    dest.writeByte((byte)(this.optionFlag ? 1 : 0));
    dest.writeByte((byte)(this.paperLocked ? 1 : 0));
    dest.writeInt(this.launchMode);
    dest.writeByte((byte)(this.hideToolbarOptions ? 1 : 0));
    dest.writeString(this.cloudServiceId);
    dest.writeInt(this.launchParam);
    dest.writeByte((byte)(this.inSetupFlow ? 1 : 0));
  }
}
