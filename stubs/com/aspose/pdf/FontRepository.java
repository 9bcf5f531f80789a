/*
 * Stand-in for com.aspose.pdf.FontRepository as kpic uses it (대체 구현): reads a TrueType font
 * with Apache FontBox (part of PDFBox 2.0).
 */
package com.aspose.pdf;

import java.io.IOException;
import java.io.InputStream;

import org.apache.fontbox.ttf.TTFParser;

public class FontRepository {

	/** 스트림이 null 이면 null. type 은 쓰지 않는다 (TrueType 만 읽는다). */
	public static Font openFont(InputStream in, int type) throws IOException {
		if (in == null) return null;
		try (InputStream font = in) {
			return new Font(new TTFParser().parse(font));
		}
	}
}
