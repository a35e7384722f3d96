/*
 * Maps each cipher choice to a fixed long code held in value.
 */
package app.net;

public enum CipherAlgorithm {
	DES(0),
	AES_128(1);
	
	public final long value;
	
	private CipherAlgorithm(long value) {
		this.value = value;
	}
}
