/*
 * Long code per IP version, with UNSPECIFIED as 0.
 */
package app.net;

public enum IpVersion {
	UNSPECIFIED(0),
	IPV4(1),
	IPV6(2);
	
	public final long value;
	
	private IpVersion(long value) {
		this.value = value;
	}
}
