/*
 * Checked exception for printer errors that carries only a message.
 */
package printer;

public class PrinterException extends Exception {
	
	public PrinterException(String string) {
		super(string);
	}
	
}
