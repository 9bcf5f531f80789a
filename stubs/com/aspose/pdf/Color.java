/*
 * Stand-in for com.aspose.pdf.Color as kpic uses it (대체 구현): a colour that Apache PDFBox 2.0
 * draws (see TextFragment.TextState.setBackgroundColor).
 */
package com.aspose.pdf;

public class Color {

	final java.awt.Color awt;

	private Color(java.awt.Color awt) {
		this.awt = awt;
	}

	public static Color getSkyBlue() {
		return new Color(new java.awt.Color(135, 206, 235));
	}
}
