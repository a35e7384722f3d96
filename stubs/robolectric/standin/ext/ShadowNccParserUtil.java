package standin.ext;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.SetupUtil;
import standin.printer.NccSetup;

/**
 * Stand-in for the printer setup ("NCC") natives of libclsswrapper behind NccParserUtil. The
 * maker's binary message format is not reproduced: requests and replies are plain text, one
 * "key=value" a line, beginning with "id" (the request id) and "version". A reply carries "id"
 * and "status"; the AP list reply has one "ap=authIndex,encryption,encryptionForAuth64,ssid"
 * line per access point, and the printer AP reply the keys ssid, password, ip, gateway, security,
 * mac, name and custom. Results go back through the class's own setters (setUri, setByte,
 * setNccResult, callocAPInfo/setAPInfo, setPrinterAP), as the library reports them. The class is
 * named by string and reached by reflection, so this file compiles while NccParserUtil does not.
 * <p>
 * The request URL is https://&lt;printer setup address&gt;:&lt;port&gt;/ncc/&lt;id&gt;; the address is read from
 * the setting "printer.setup.address" (default the printer's fixed address in its own network)
 * and the port from "printer.port.443".
 */
@Implements(className = "jp.co.fenrovex.bsd.ad.sdk.extension.command.setup.NccParserUtil")
public class ShadowNccParserUtil {
    @RealObject
    private Object realObject;

    @Implementation
    protected int WrappermakeUri4jni(int mode, int deviceMode) {
        String host = System.getProperty("printer.setup.address", "192.168.114.1");
        String port = System.getProperty("printer.port.443", "443");
        call("setUri", ClassParameter.from(String.class, "https://" + host + ":" + port + "/ncc/" + mode));
        return 0;
    }

    @Implementation
    protected int WrappermakeNcc4jni(int mode, int deviceMode) {
        setByte(message(mode, deviceMode));
        return 0;
    }

    @Implementation
    protected int WrappermakeData4jni(int mode, int deviceMode, int sendMode, int bootMode) {
        StringBuilder b = message(mode, deviceMode);
        line(b, "send", sendMode);
        line(b, "boot", bootMode);
        setByte(b);
        return 0;
    }

    @Implementation
    protected int WrappermakeNccAPInfo4jni(int mode, int deviceMode, String ssid, int protocolAuth, int encryptionForAuth32,
            int encryptionForAuth64, String password, String printerSsid, String printerPassword, String printerIpAddress,
            String printerGateway, String printerMacAddress, int wpa2On) {
        StringBuilder b = message(mode, deviceMode);
        line(b, "ssid", ssid);
        line(b, "auth", protocolAuth);
        line(b, "encryption32", encryptionForAuth32);
        line(b, "encryption64", encryptionForAuth64);
        line(b, "password", password);
        line(b, "printer_ssid", printerSsid);
        line(b, "printer_password", printerPassword);
        line(b, "printer_ip", printerIpAddress);
        line(b, "printer_gateway", printerGateway);
        line(b, "printer_mac", printerMacAddress);
        line(b, "wpa2", wpa2On);
        setByte(b);
        return 0;
    }

    @Implementation
    protected int WrappermakeNccPrinterAP4jni(int mode, int deviceMode, String ssid, String password, String ipAddress,
            String gateway, String macAddress, int wpa2On) {
        StringBuilder b = message(mode, deviceMode);
        line(b, "printer_ssid", ssid);
        line(b, "printer_password", password);
        line(b, "printer_ip", ipAddress);
        line(b, "printer_gateway", gateway);
        line(b, "printer_mac", macAddress);
        line(b, "wpa2", wpa2On);
        setByte(b);
        return 0;
    }

    @Implementation
    protected int Wrapperparser4jni(int mode, byte[] data) {
        Map<String, String> reply = parse(data);
        if (reply == null || !reply.containsKey("id") || !reply.containsKey("status")) {
            return -1;
        }
        try {
            call("setNccResult", ClassParameter.from(int.class, Integer.parseInt(reply.get("id"))),
                    ClassParameter.from(int.class, Integer.parseInt(reply.get("status"))));
        } catch (NumberFormatException e) {
            return -1;
        }
        return 0;
    }

    /** Returns 1 when the printer found no access point. */
    @Implementation
    protected int WrapperparserAPresult4jni(int mode, byte[] data) {
        if (parse(data) == null) {
            return -1;
        }
        List<String[]> aps = new ArrayList<>();
        for (String l : new String(data, StandardCharsets.UTF_8).split("\n")) {
            if (l.startsWith("ap=")) {
                String[] f = l.substring(3).split(",", 4);
                if (f.length != 4) {
                    return -1;
                }
                aps.add(f);
            }
        }
        if (aps.isEmpty()) {
            return 1;
        }
        call("callocAPInfo", ClassParameter.from(int.class, aps.size()));
        try {
            for (int i = 0; i < aps.size(); i++) {
                String[] f = aps.get(i);
                call("setAPInfo", ClassParameter.from(int.class, i), ClassParameter.from(String.class, f[3]),
                        ClassParameter.from(int.class, Integer.parseInt(f[0])), ClassParameter.from(int.class, Integer.parseInt(f[1])),
                        ClassParameter.from(int.class, Integer.parseInt(f[2])), ClassParameter.from(String.class, ""));
            }
        } catch (NumberFormatException e) {
            return -1;
        }
        return 0;
    }

    @Implementation
    protected int WrapperparserPrinterAPResult4jni(int mode, byte[] data) {
        Map<String, String> r = parse(data);
        if (r == null || !r.containsKey("ssid")) {
            return -1;
        }
        int security;
        try {
            security = Integer.parseInt(r.getOrDefault("security", "0"));
        } catch (NumberFormatException e) {
            return -1;
        }
        call("setPrinterAP", ClassParameter.from(String.class, r.get("ssid")), ClassParameter.from(String.class, r.get("password")),
                ClassParameter.from(String.class, r.get("ip")), ClassParameter.from(String.class, r.get("gateway")),
                ClassParameter.from(int.class, security), ClassParameter.from(String.class, r.get("mac")));
        Object printerAp = ReflectionHelpers.getField(realObject, "printerAp");
        ReflectionHelpers.setField(printerAp, "printerName", r.get("name"));
        ReflectionHelpers.setField(printerAp, "hasCustomName", "1".equals(r.get("custom")));
        return 0;
    }

    /** 0 when the password fits the access point's security, else the WEP or WPA error. */
    @Implementation
    protected int WrappercheckPassword4jni(String ssid, int protocolAuth, int encryptionForAuth32, int encryptionForAuth64,
            String password) {
        if (protocolAuth == 0) {
            return STAT_OK;
        }
        if (protocolAuth == 1) {
            return SetupUtil.getWepPasswordFormat(password) >= 0
                    ? STAT_OK : STAT_ERROR_WEP_PASSWORD;
        }
        return SetupUtil.getWpaPasswordFormat(password) >= 0
                ? STAT_OK : STAT_ERROR_WPA_PASSWORD;
    }

    // NccParserUtil.NCCPARSER_STAT_OK, _ERROR_WEP_PASSWORD, _ERROR_WPA_PASSWORD
    static final int STAT_OK = 0;
    static final int STAT_ERROR_WEP_PASSWORD = 3;
    static final int STAT_ERROR_WPA_PASSWORD = 4;

    private void call(String method, ClassParameter<?>... args) {
        ReflectionHelpers.callInstanceMethod(realObject, method, args);
    }

    private void setByte(StringBuilder message) {
        call("setByte", ClassParameter.from(byte[].class, message.toString().getBytes(StandardCharsets.UTF_8)));
    }

    static StringBuilder message(int mode, int deviceMode) {
        StringBuilder b = new StringBuilder();
        line(b, "id", mode);
        line(b, "version", deviceMode);
        return b;
    }

    static void line(StringBuilder b, String key, Object value) {
        // a line break inside a value would start a new key
        b.append(key).append('=').append(value == null ? "" : String.valueOf(value).replace('\n', ' ')).append('\n');
    }

    /** The key=value lines of a message, or null for no data. */
    static Map<String, String> parse(byte[] data) {
        return data == null || data.length == 0 ? null : NccSetup.parse(data);
    }
}
