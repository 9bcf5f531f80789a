/*
 * Stand-in for com.aspose.slides.IPortion as kpic uses it (PptDocument): one text run, handed on
 * to Apache POI (org.apache.poi.sl.usermodel.TextRun). A class here, since kpic only uses it as a
 * type.
 */
package com.aspose.slides;

import org.apache.poi.sl.usermodel.TextRun;

public class IPortion {

	private final TextRun run;

	IPortion(TextRun run) {
		this.run = run;
	}

	public String getText() {
		return run.getRawText();
	}
}
