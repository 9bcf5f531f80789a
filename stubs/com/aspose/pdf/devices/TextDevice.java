/*
 * Stand-in for com.aspose.pdf.devices.TextDevice as kpic uses it (대체 구현): writes a page's text,
 * read by Apache PDFBox 2.0 through a TextAbsorber.
 */
package com.aspose.pdf.devices;

import java.io.IOException;
import java.io.OutputStream;

import com.aspose.pdf.Page;
import com.aspose.pdf.TextAbsorber;
import com.aspose.pdf.TextExtractionOptions;

public class TextDevice {

	private TextExtractionOptions options;

	public void setExtractionOptions(TextExtractionOptions options) {
		this.options = options;
	}

	/** 기본 문자셋으로 쓴다 (ByteArrayOutputStream.toString() 이 그대로 읽도록) */
	public void process(Page page, OutputStream out) throws IOException {
		TextAbsorber absorber = new TextAbsorber(options);
		page.accept(absorber);
		out.write(absorber.getText().getBytes());
	}
}
