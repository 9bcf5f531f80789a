/*
 * Stand-in for com.aspose.pdf.Position as kpic uses it (대체 구현): a point in PDF user space, as
 * Apache PDFBox 2.0 gives and takes it.
 */
package com.aspose.pdf;

public class Position {

	final double x, y;

	public Position(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getXIndent() {
		return x;
	}

	public double getYIndent() {
		return y;
	}
}
