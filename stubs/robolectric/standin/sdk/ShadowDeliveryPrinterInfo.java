package standin.sdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the printer-info delivery coder of sdk-core (DeliveryPrinterInfo; named by class
 * name, so this compiles while the class is left out). The coding key is the maker's hidden data
 * and is not given: encoding and decoding fail (-1), which DeliveryPrinterInfo reports as a
 * result without data.
 */
@Implements(className = "jp.co.fenrovex.bsd.ad.sdk.core.util.DeliveryPrinterInfo")
public class ShadowDeliveryPrinterInfo {

    @Implementation
    protected int WrapperEncodePrinterInfo() {
        return -1;
    }

    @Implementation
    protected int WrapperDencodePrinterInfo() {
        return -1;
    }
}
