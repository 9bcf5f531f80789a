/*
 * Stand-in for com.aspose.pdf.MemoryCleaner as kpic uses it (대체 구현). The work is handed on to
 * Apache PDFBox 2.0, and the stand-in keeps no shared cache, so there is nothing to clear.
 */
package com.aspose.pdf;

public class MemoryCleaner {

	public static void clear() {
	}
}
