/*
 * Pairs a setting value with its status bits, which CLSSCopySettings tests and changes.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct;

public class CLSSCopyElement {

	public int value;
	public int status;

	public CLSSCopyElement(int value, int status) {

		this.value = value;
		this.status = status;
	}
}
