/*
 * Stand-in for com.aspose.pdf.TextBuilder as kpic uses it (대체 구현): draws text on a page with
 * Apache PDFBox 2.0 (PDPageContentStream).
 */
package com.aspose.pdf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPageContentStream.AppendMode;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.util.Matrix;

public class TextBuilder {

	private final Page page;

	public TextBuilder(Page page) {
		this.page = page;
	}

	/**
	 * Draws the lines from the top of the paragraph down, each in the Font of its text state or
	 * else Helvetica. Every line is encoded first, so one that cannot be throws before the page
	 * is touched.
	 */
	public void appendParagraph(TextParagraph paragraph) throws IOException {
		List<PDFont> fonts = new ArrayList<>();
		for (TextFragment line : paragraph.lines) {
			PDFont font = line.state.font == null ? PDType1Font.HELVETICA : line.state.font.load(page.pd);
			font.encode(line.text);
			fonts.add(font);
		}
		double x = paragraph.position.x, y = paragraph.getRectangle().ury;
		try (PDPageContentStream cs = new PDPageContentStream(page.pd, page.page, AppendMode.APPEND, true, true)) {
			cs.beginText();
			for (int i = 0; i < fonts.size(); i++) {
				TextFragment line = paragraph.lines.get(i);
				y -= line.state.fontSize;
				cs.setFont(fonts.get(i), (float) line.state.fontSize);
				cs.setTextMatrix(Matrix.getTranslateInstance((float) x, (float) y));
				cs.showText(line.text);
			}
			cs.endText();
		}
		page.read = null;
	}
}
