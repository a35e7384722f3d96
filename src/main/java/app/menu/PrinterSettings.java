package app.menu;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * Fields are written and read in one fixed order that differs from declaration order: O and P come
 * right after H. writeToParcel and the Parcel constructor must change together, or every later
 * field is read misaligned.
 */
public class PrinterSettings implements Parcelable {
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
  
  public boolean flagA;
  
  /**
   * Int fields start at -1, booleans at false and strings at null.
   */
  public int valueB = -1;
  
  public int valueC = -1;
  
  public int valueD = -1;
  
  public boolean flagE;
  
  public int valueF = -1;
  
  public boolean flagG;
  
  public boolean flagH;
  
  public String nameI;
  
  public boolean flagJ;
  
  public boolean flagK;
  
  public int valueL = -1;
  
  public boolean flagM;
  
  public String nameN;
  
  public boolean flagO;
  
  public boolean flagP;
  
  public PrinterSettings() {}
  
  public PrinterSettings(Parcel in) {
    // Each boolean travels as one byte, and any nonzero byte reads as true.
    this.flagA = (in.readByte() != 0);
    this.valueB = in.readInt();
    this.valueC = in.readInt();
    this.valueD = in.readInt();
    this.flagE = (in.readByte() != 0);
    this.valueF = in.readInt();
    this.flagG = (in.readByte() != 0);
    this.flagH = (in.readByte() != 0);
    this.flagO = (in.readByte() != 0);
    this.flagP = (in.readByte() != 0);
    this.nameI = in.readString();
    this.flagJ = (in.readByte() != 0);
    this.flagK = (in.readByte() != 0);
    this.valueL = in.readInt();
    this.flagM = (in.readByte() != 0);
    this.nameN = in.readString();
  }
  
  /**
   * Copies each field; both string references are shared with the source.
   */
  public PrinterSettings(@NonNull PrinterSettings settings) {
    this.flagA = settings.flagA;
    this.valueB = settings.valueB;
    this.valueC = settings.valueC;
    this.valueD = settings.valueD;
    this.flagE = settings.flagE;
    this.valueF = settings.valueF;
    this.flagG = settings.flagG;
    this.flagH = settings.flagH;
    this.flagO = settings.flagO;
    this.flagP = settings.flagP;
    this.nameI = settings.nameI;
    this.flagJ = settings.flagJ;
    this.flagK = settings.flagK;
    this.valueL = settings.valueL;
    this.flagM = settings.flagM;
    this.nameN = settings.nameN;
  }
  
  /**
   * The parcel carries no file descriptors.
   */
  public int describeContents() {
    return 0;
  }
  
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeByte((byte)(this.flagA ? 1 : 0));
    dest.writeInt(this.valueB);
    dest.writeInt(this.valueC);
    dest.writeInt(this.valueD);
    dest.writeByte((byte)(this.flagE ? 1 : 0));
    dest.writeInt(this.valueF);
    dest.writeByte((byte)(this.flagG ? 1 : 0));
    dest.writeByte((byte)(this.flagH ? 1 : 0));
    dest.writeByte((byte)(this.flagO ? 1 : 0));
    dest.writeByte((byte)(this.flagP ? 1 : 0));
    dest.writeString(this.nameI);
    dest.writeByte((byte)(this.flagJ ? 1 : 0));
    dest.writeByte((byte)(this.flagK ? 1 : 0));
    dest.writeInt(this.valueL);
    dest.writeByte((byte)(this.flagM ? 1 : 0));
    dest.writeString(this.nameN);
  }
}
