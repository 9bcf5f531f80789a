/*
 * Stand-in for com.aspose.pdf.TextFragment as kpic uses it (대체 구현): a piece of a page's
 * text, found by a TextFragmentAbsorber or made from a string; its changes are handed on to
 * Apache PDFBox 2.0 through Page and TextBuilder.
 */
package com.aspose.pdf;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPageContentStream.AppendMode;
import org.apache.pdfbox.text.TextPosition;
import org.apache.pdfbox.util.Matrix;

public class TextFragment {

	String text;
	final TextState state = new TextState();
	// 쪽에서 찾은 조각만 가진다
	private Page page;
	private PageText src;
	private int start;
	private Position position;
	private Rectangle rect;

	public TextFragment(String text) {
		this.text = text;
	}

	TextFragment(Page page, PageText src, int start, int end) {
		this(src.text().substring(start, end));
		this.page = page;
		this.src = src;
		this.start = start;
		TextPosition first = null, last = null;
		for (TextPosition p : src.chars.subList(start, end)) {
			if (p != null) {
				if (first == null) first = p;
				last = p;
			}
		}
		Matrix m = first.getTextMatrix();
		state.fontSize = first.getFontSizeInPt();
		position = new Position(m.getTranslateX(), m.getTranslateY());
		rect = new Rectangle(m.getTranslateX(), m.getTranslateY(),
				last.getTextMatrix().getTranslateX() + last.getWidth(), m.getTranslateY() + state.fontSize);
	}

	public String getText() {
		return text;
	}

	/**
	 * Changes the fragment's characters in the page's content, encoded in the font of each glyph.
	 * With a Font set on the text state, the text is drawn in that font at the fragment's place
	 * and the glyphs there are emptied. Throws where a character cannot be encoded.
	 */
	public void setText(String text) throws IOException {
		if (page != null && state.font != null) {
			TextFragment line = new TextFragment(text);
			line.state.font = state.font;
			line.state.fontSize = state.fontSize;
			TextParagraph paragraph = new TextParagraph();
			paragraph.appendLine(line);
			paragraph.setPosition(new Position(rect.llx, rect.lly));
			new TextBuilder(page).appendParagraph(paragraph);
			page.write(src, pieces(""));
		} else if (page != null) {
			page.write(src, pieces(text));
		}
		this.text = text;
	}

	/**
	 * 새 글자를 글리프에 나눈다: i 번째 글자는 i 번째 글리프에, 남는 글자는 마지막 글리프에 붙고,
	 * 모자라면 남은 글리프는 비운다. 글리프 없는 글자(낱말 구분 공백 등)가 그대로면 건너뛴다.
	 */
	private Map<PageText.Glyph, String> pieces(String s) {
		Map<PageText.Glyph, String> pieces = new LinkedHashMap<>();
		int n = this.text.length();
		for (int i = 0; i < n; i++) {
			if (glyph(i) != null) pieces.putIfAbsent(glyph(i), "");
		}
		for (int i = 0; i < s.length(); i++) {
			int k = Math.min(i, n - 1);
			if (i < n && glyph(i) == null && s.charAt(i) == this.text.charAt(i)) continue;
			while (k > 0 && glyph(k) == null) k--;
			pieces.merge(glyph(k), String.valueOf(s.charAt(i)), String::concat);
		}
		return pieces;
	}

	private PageText.Glyph glyph(int i) {
		return src.glyphs.get(src.chars.get(start + i));
	}

	public Position getPosition() {
		return position;
	}

	public Page getPage() {
		return page;
	}

	public Rectangle getRectangle() {
		return rect;
	}

	public TextState getTextState() {
		return state;
	}

	public class TextState {
		Font font;
		double fontSize = 12;

		public void setFont(Font font) {
			this.font = font;
		}

		public double getFontSize() {
			return fontSize;
		}

		/** 조각 뒤에 바탕색 사각형을 그린다 (내용 앞에 넣어 글자 밑에 깔린다) */
		public void setBackgroundColor(Color color) throws IOException {
			try (PDPageContentStream cs = new PDPageContentStream(page.pd, page.page, AppendMode.PREPEND, true)) {
				cs.setNonStrokingColor(color.awt);
				cs.addRect((float) rect.llx, (float) rect.lly, (float) (rect.urx - rect.llx), (float) rect.getHeight());
				cs.fill();
			}
		}
	}

	public static class Rectangle {
		final double llx, lly, urx, ury;

		Rectangle(double llx, double lly, double urx, double ury) {
			this.llx = llx; this.lly = lly; this.urx = urx; this.ury = ury;
		}

		public double getLLX() {
			return llx;
		}

		public double getLLY() {
			return lly;
		}

		public double getHeight() {
			return ury - lly;
		}
	}
}
