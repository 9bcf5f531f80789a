/*
 * Stand-in for com.aspose.pdf.License as kpic uses it (대체 구현). The PDF work is handed on to
 * Apache PDFBox 2.0, which needs no licence; the check always refuses.
 */
package com.aspose.pdf;

import java.io.InputStream;

public class License {

	/** 어떤 스트림이든 (null 포함) 거부한다 */
	public void setLicense(InputStream license) {
		// Even a valid licence is refused, unlike Aspose.PDF.
		throw new IllegalStateException("no licence: a stand-in handing the work on to PDFBox");
	}
}
