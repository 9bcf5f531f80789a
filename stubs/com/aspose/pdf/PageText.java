/*
 * Stand-in for com.aspose.pdf as kpic uses it (대체 구현): the text of one page, read by
 * Apache PDFBox 2.0's PDFTextStripper, with each character tied to the bytes of the page's
 * content stream that show it, so that TextFragment.setText can change them in place.
 */
package com.aspose.pdf;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.apache.pdfbox.util.Matrix;
import org.apache.pdfbox.util.Vector;

class PageText extends PDFTextStripper {

	/** 글자를 그리는 연산자 */
	static final List<String> SHOW = Arrays.asList("Tj", "TJ", "'", "\"");

	/** One glyph: bytes [start, end) of the el-th string of the op-th text-showing operator. */
	static class Glyph {
		final int op, el;
		int start, end;
		final PDFont font;

		Glyph(int op, int el, int start, int end, PDFont font) {
			this.op = op; this.el = el; this.start = start; this.end = end; this.font = font;
		}
	}

	final StringWriter out = new StringWriter();
	/** 글자마다 그 TextPosition; 낱말·줄 구분처럼 글리프 없는 글자는 null */
	final List<TextPosition> chars = new ArrayList<>();
	final Map<TextPosition, Glyph> glyphs = new IdentityHashMap<>();
	private final ArrayDeque<Glyph> queue = new ArrayDeque<>();
	private Glyph current;
	private int ops, op, el, level;
	private boolean top;

	private PageText() throws IOException {
	}

	static PageText read(PDDocument pd, int number) throws IOException {
		PageText t = new PageText();
		t.setStartPage(number);
		t.setEndPage(number);
		t.writeText(pd, t.out);
		while (t.chars.size() < t.out.getBuffer().length()) t.chars.add(null);
		return t;
	}

	String text() {
		return out.toString();
	}

	/** Only the page's own text-showing operators are counted, not those of forms or nested calls. */
	@Override
	protected void processOperator(Operator operator, List<COSBase> operands) throws IOException {
		if (level == 0) {
			top = SHOW.contains(operator.getName());
			if (top) { op = ops++; el = 0; }
		}
		level++;
		try {
			super.processOperator(operator, operands);
		} finally {
			level--;
		}
	}

	/** 문자열의 코드마다 바이트 위치를 미리 읽어 둔다 (PDFBox 가 읽는 것과 같이) */
	@Override
	protected void showText(byte[] string) throws IOException {
		PDFont font = getGraphicsState().getTextState().getFont();
		ByteArrayInputStream in = new ByteArrayInputStream(string);
		queue.clear();
		while (top && font != null && in.available() > 0) {
			int start = string.length - in.available();
			font.readCode(in);
			queue.add(new Glyph(op, el, start, string.length - in.available(), font));
		}
		el++;
		super.showText(string);
	}

	@Override
	protected void showGlyph(Matrix trm, PDFont font, int code, Vector displacement) throws IOException {
		current = queue.poll();
		super.showGlyph(trm, font, code, displacement);
	}

	@Override
	protected void processTextPosition(TextPosition text) {
		if (current != null) glyphs.put(text, current);
		super.processTextPosition(text);
	}

	@Override
	protected void writeString(String text, List<TextPosition> positions) throws IOException {
		while (chars.size() < out.getBuffer().length()) chars.add(null);
		for (TextPosition p : positions) {
			for (int i = 0; i < p.getUnicode().length(); i++) chars.add(p);
			out.write(p.getUnicode());
		}
	}
}
