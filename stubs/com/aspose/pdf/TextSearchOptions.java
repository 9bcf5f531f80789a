/*
 * Stand-in for com.aspose.pdf.TextSearchOptions as kpic uses it (대체 구현): whether a
 * TextFragmentAbsorber's phrase is a regular expression (the text is read by Apache PDFBox 2.0).
 */
package com.aspose.pdf;

public class TextSearchOptions {

	boolean regex;

	public TextSearchOptions(boolean regularExpression) {
		regex = regularExpression;
	}

	public void setRegularExpressionUsed(boolean regularExpression) {
		regex = regularExpression;
	}
}
