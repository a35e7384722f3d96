/*
 * Codes run from 2 down to 0 in declaration order, so ordinal() and value differ.
 */
package app.net;

public enum SecurityLevel {
	AUTH_PRIV(2),	
	AUTH_NOPRIV(1),
	NOAUTH_NOPRIV(0);
	
	public final long value;
	
	private SecurityLevel(long value) {
		this.value = value;
	}
}
