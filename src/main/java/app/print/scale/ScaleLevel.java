/*
 * Three scale levels, each with a float factor from 0.32 up to 1.0.
 */
package app.print.scale;

public enum ScaleLevel {
	LOW(0.32f),
	STANDARD(0.5f),
	HIGH(1.0f);
	
	public final float factor;
	
	private ScaleLevel(float factor) {
		this.factor = factor;
	}
}
