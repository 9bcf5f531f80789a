/*
 * Stand-in for com.aspose.pdf.TextExtractionOptions as kpic uses it (대체 구현). The text is read
 * by Apache PDFBox 2.0 in one layout only, so the mode is not used.
 */
package com.aspose.pdf;

public class TextExtractionOptions {

	public TextExtractionOptions(int mode) {
	}
}
