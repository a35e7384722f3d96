/*
 * Integer code per IP family; ALL uses -1, IPV4 1, IPV6 2.
 */
package app.net;

public enum IpFamily {
	ALL(-1),
	IPV4(1),
	IPV6(2);
	
	public final int value;
	
	private IpFamily(int value) {
		this.value = value;
	}
}
