/*
 * Stand-in for com.aspose.pdf.TextFragmentCollection as kpic uses it (대체 구현): the fragments a
 * TextFragmentAbsorber found (the text is read by Apache PDFBox 2.0).
 */
package com.aspose.pdf;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TextFragmentCollection implements Iterable<TextFragment> {

	final List<TextFragment> list = new ArrayList<>();

	@Override
	public Iterator<TextFragment> iterator() {
		return list.iterator();
	}
}
