/*
 * Stand-in for com.aspose.slides.ITextFrame as kpic uses it (PptDocument): the text of one shape
 * or table cell, handed on to Apache POI (org.apache.poi.sl.usermodel.TextShape). A class here,
 * since kpic only uses it as a type.
 */
package com.aspose.slides;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.sl.usermodel.TextParagraph;
import org.apache.poi.sl.usermodel.TextShape;

public class ITextFrame {

	private final TextShape<?, ?> shape;

	ITextFrame(TextShape<?, ?> shape) {
		this.shape = shape;
	}

	public List<IParagraph> getParagraphs() {
		List<IParagraph> paras = new ArrayList<>();
		for (TextParagraph<?, ?, ?> p : shape.getTextParagraphs()) {
			paras.add(new IParagraph(p));
		}
		return paras;
	}
}
