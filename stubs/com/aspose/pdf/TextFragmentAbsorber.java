/*
 * Stand-in for com.aspose.pdf.TextFragmentAbsorber as kpic uses it (대체 구현): gathers the
 * matches of a phrase in the pages it is accepted on (see Page; the text is read by Apache
 * PDFBox 2.0).
 */
package com.aspose.pdf;

public class TextFragmentAbsorber {

	final String phrase;
	final TextFragmentCollection fragments = new TextFragmentCollection();
	private TextSearchOptions options = new TextSearchOptions(false);

	public TextFragmentAbsorber(String phrase) {
		this.phrase = phrase;
	}

	public void setTextSearchOptions(TextSearchOptions options) {
		this.options = options;
	}

	public TextSearchOptions getTextSearchOptions() {
		return options;
	}

	public TextFragmentCollection getTextFragments() {
		return fragments;
	}
}
