/*
 * Stand-in for com.aspose.pdf.TextAbsorber as kpic uses it (대체 구현): gathers the text of the
 * pages it is accepted on, read by Apache PDFBox 2.0 (see Page).
 */
package com.aspose.pdf;

public class TextAbsorber {

	final StringBuilder text = new StringBuilder();

	/** 추출 방식은 하나뿐이어서 options 는 쓰지 않는다 */
	public TextAbsorber(TextExtractionOptions options) {
	}

	public String getText() {
		return text.toString();
	}
}
