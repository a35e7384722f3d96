/*
 * Long code per SNMP version: SNMP_V1 is 0, SNMP_V3 is 1.
 */
package app.net;

public enum SnmpVersion {
	SNMP_V1(0),
	SNMP_V3(1);
	
	public final long value;
	
	private SnmpVersion(long value) {
		this.value = value;
	}
}
