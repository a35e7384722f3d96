package jp.co.fenrovex.bsd.ad.sdk.core.clss.struct;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * This class holds the CLSS device capability (GetCapability, service 1).
 */
public class CLSSCapabilityDeviceInfo {
    public boolean flg_network_settings;
    public boolean flg_wireless_connect_button;
    public boolean flg_web_manual;
    public boolean flg_remote_ui;
    public boolean flg_password_skip_wifi;
    public boolean flg_showable_webview;
    public boolean flg_communication_bar;
    public boolean flg_blemode_autolaunch_directmode;
    public boolean flg_remote_certificationguide;
    public boolean flg_bininfo_settable;
    public boolean flg_hdd;
    public int password_skip_wifi_type;

    public String pdrID;
    public String hriID;

    /** Path parts of the remote UI: any connection, Bluetooth (type a), Wi-Fi (type b). */
    public String[] remoteui_link;
    public String[] remoteui_link_typea;
    public String[] remoteui_link_typeb;

    /** Values the device accepts for each agreement; null when the device has no such setting. */
    public int[] questionnaire_state;
    public String pli_agreementID;
    public int[] webservice_agreement;
    public int[] mqtt_connection;

    /** Product serial number as parsed; encryptProductSerialnumberIfNeeded moves it into mSerialnumberCipher. */
    public String product_serialnumber;
    private byte[] mSerialnumberCipher;
    private byte[] mSerialnumberIv;
    private SecretKey mSerialnumberKey;

    /**
     * Encrypts the parsed product serial number with a key of this object and clears the plain
     * text; does nothing when there is none or it was already encrypted.
     */
    public void encryptProductSerialnumberIfNeeded() {
        if (product_serialnumber == null || mSerialnumberCipher != null) {
            return;
        }
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(128);
            mSerialnumberKey = generator.generateKey();
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, mSerialnumberKey);
            mSerialnumberIv = cipher.getIV();
            mSerialnumberCipher = cipher.doFinal(product_serialnumber.getBytes(StandardCharsets.UTF_8));
            product_serialnumber = null;
        } catch (GeneralSecurityException e) {
            mSerialnumberCipher = null;
        }
    }

    /**
     * Returns the product serial number, or null when the capability has none.
     */
    public String getProductSerialnumber() {
        if (mSerialnumberCipher == null) {
            return product_serialnumber;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, mSerialnumberKey, new GCMParameterSpec(128, mSerialnumberIv));
            return new String(cipher.doFinal(mSerialnumberCipher), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /**
     * Resets all parameters to their default values.
     */
    public void init() {
        flg_network_settings = false;
        flg_wireless_connect_button = false;
        flg_web_manual = false;
        flg_remote_ui = false;
        flg_password_skip_wifi = false;
        flg_showable_webview = false;
        flg_communication_bar = false;
        flg_blemode_autolaunch_directmode = false;
        flg_remote_certificationguide = false;
        flg_bininfo_settable = false;
        flg_hdd = false;
        password_skip_wifi_type = 65535;
        pdrID = null;
        hriID = null;
        remoteui_link = new String[0];
        remoteui_link_typea = new String[0];
        remoteui_link_typeb = new String[0];
        questionnaire_state = null;
        pli_agreementID = null;
        webservice_agreement = null;
        mqtt_connection = null;
        product_serialnumber = null;
        mSerialnumberCipher = null;
        mSerialnumberIv = null;
        mSerialnumberKey = null;
    }
}
