/*
 * Stand-in for com.aspose.pdf.Page as kpic uses it (대체 구현): one page, handed on to
 * Apache PDFBox 2.0 (PDPage, PDFStreamParser, ContentStreamWriter).
 */
package com.aspose.pdf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdfwriter.ContentStreamWriter;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDStream;

public class Page {

	final PDDocument pd;
	final PDPage page;
	private final int number;
	/** 읽어 둔 글자; 내용이 바뀌면 null 이 되어 다시 읽는다 */
	PageText read;

	Page(PDDocument pd, PDPage page, int number) {
		this.pd = pd;
		this.page = page;
		this.number = number;
	}

	PageText text() throws IOException {
		if (read == null) read = PageText.read(pd, number);
		return read;
	}

	public void accept(TextAbsorber absorber) throws IOException {
		absorber.text.append(text().text());
	}

	/** Finds each match of the phrase, a regular expression or plain text, in the page's text. */
	public void accept(TextFragmentAbsorber absorber) throws IOException {
		PageText t = text();
		String phrase = absorber.getTextSearchOptions().regex ? absorber.phrase : Pattern.quote(absorber.phrase);
		Matcher m = Pattern.compile(phrase).matcher(t.text());
		while (m.find()) absorber.fragments.list.add(new TextFragment(this, t, m.start(), m.end()));
	}

	/**
	 * Puts each glyph's new text, encoded in its font, in place of its bytes and writes the page's
	 * content anew. Every piece is encoded first, so a character that the font cannot encode
	 * throws before anything is changed. The other glyphs read with them move with the bytes.
	 */
	void write(PageText src, Map<PageText.Glyph, String> pieces) throws IOException {
		List<byte[]> bytes = new ArrayList<>();
		for (Map.Entry<PageText.Glyph, String> e : pieces.entrySet()) {
			if (e.getKey() == null) throw new IOException("text not shown by the page's own content");
			bytes.add(e.getKey().font.encode(e.getValue()));
		}
		PDFStreamParser parser = new PDFStreamParser(page);
		parser.parse();
		List<Object> tokens = parser.getTokens();
		// 글자 연산자마다 그 문자열(TJ 는 배열) 피연산자
		List<COSBase> shown = new ArrayList<>();
		for (int i = 1; i < tokens.size(); i++) {
			if (tokens.get(i) instanceof Operator && PageText.SHOW.contains(((Operator) tokens.get(i)).getName())) {
				shown.add((COSBase) tokens.get(i - 1));
			}
		}
		int k = 0;
		for (PageText.Glyph g : pieces.keySet()) {
			COSBase o = shown.get(g.op);
			COSString s = (COSString) (o instanceof COSArray ? ((COSArray) o).toList().stream()
					.filter(COSString.class::isInstance).skip(g.el).findFirst().get() : o);
			byte[] old = s.getBytes(), b = bytes.get(k++);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(old, 0, g.start);
			out.write(b);
			out.write(old, g.end, old.length - g.end);
			s.setValue(out.toByteArray());
			int d = b.length - (g.end - g.start);
			for (PageText.Glyph h : src.glyphs.values()) {
				if (h != g && h.op == g.op && h.el == g.el && h.start >= g.end) { h.start += d; h.end += d; }
			}
			g.end += d;
		}
		PDStream stream = new PDStream(pd);
		try (OutputStream out = stream.createOutputStream(COSName.FLATE_DECODE)) {
			new ContentStreamWriter(out).writeTokens(tokens);
		}
		page.setContents(stream);
		read = null;
	}
}
