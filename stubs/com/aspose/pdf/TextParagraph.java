/*
 * Stand-in for com.aspose.pdf.TextParagraph as kpic uses it (대체 구현): lines of text that a
 * TextBuilder draws with Apache PDFBox 2.0.
 */
package com.aspose.pdf;

import java.util.ArrayList;
import java.util.List;

public class TextParagraph {

	final List<TextFragment> lines = new ArrayList<>();
	/** 문단의 왼쪽 아래 */
	Position position = new Position(0, 0);

	public void appendLine(TextFragment line) {
		lines.add(line);
	}

	public void setPosition(Position position) {
		this.position = position;
	}

	/** 높이는 줄마다 글자 크기의 합; 너비는 재지 않는다 */
	public TextFragment.Rectangle getRectangle() {
		double height = 0;
		for (TextFragment line : lines) height += line.state.fontSize;
		return new TextFragment.Rectangle(position.x, position.y, position.x, position.y + height);
	}
}
