/*
 * Stand-in for com.aspose.pdf.Font as kpic uses it (대체 구현): a TrueType font, parsed by
 * Apache FontBox and embedded by Apache PDFBox 2.0 where text is drawn in it.
 */
package com.aspose.pdf;

import java.io.IOException;

import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;

public class Font {

	private final TrueTypeFont ttf;

	Font(TrueTypeFont ttf) {
		this.ttf = ttf;
	}

	/** 문서에 (쓴 글자만) 넣은 글꼴 */
	PDFont load(PDDocument pd) throws IOException {
		return PDType0Font.load(pd, ttf, true);
	}
}
