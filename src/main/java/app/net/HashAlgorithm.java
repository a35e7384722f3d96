/*
 * Maps each hash choice to a fixed long code held in value.
 */
package app.net;

public enum HashAlgorithm {
	MD5(0),
	SHA_1(1);
	
	public final long value;
	
	private HashAlgorithm(long value) {
		this.value = value;
	}
}
