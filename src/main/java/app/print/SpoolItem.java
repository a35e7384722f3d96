/*
 * Immutable page source built from a path and two ints. getPageWidth returns row and getPageHeight
 * returns column, so in spool lines written by PrintUtils.writePrintSpoolFile these values appear
 * in the width and height slots.
 */
package app.print;

import app.print.layout.transform.LayoutPageSource;

public final class SpoolItem implements LayoutPageSource {
	public final String path;
	public final int row;
	public final int column;
	
	public SpoolItem(String path, int row, int column) {
		this.path = path;
		this.row = row;
		this.column = column;
	}
	
	@Override
	public String getSourcePath() {
		return path;
	}

	@Override
	public int getPageWidth() {
		return row;
	}

	@Override
	public int getPageHeight() {
		return column;
	}
	
}
