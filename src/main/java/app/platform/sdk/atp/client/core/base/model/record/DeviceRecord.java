/*
 * Plain record of a label, detail and value string plus a count, all starting empty or zero.
 */
package app.platform.sdk.atp.client.core.base.model.record;

public class DeviceRecord implements RecordMarker {
    public String label;
    public String detail;
    public String value;
    public int count;

    public DeviceRecord() {
        this.label = "";
        this.count = 0;
        this.detail = "";
        this.value = "";
    }
}
