/*
 * Integer code per interface kind; ALL uses -1 rather than a positive code.
 */
package app.net;

public enum InterfaceType {
	ALL(-1),
	WIFI(1),
	WIFI_DIRECT(2);
	
	public final int value;
	
	private InterfaceType(int value) {
		this.value = value;
	}
}
