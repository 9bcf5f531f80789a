/*
 * Stand-in for com.aspose.pdf.Document as kpic uses it (대체 구현): a PDF file, handed on to
 * Apache PDFBox 2.0 (PDDocument).
 */
package com.aspose.pdf;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

public class Document {

	private final PDDocument pd;
	private final Pages pages = new Pages();

	public Document(String path) throws IOException {
		pd = PDDocument.load(new File(path));
		for (PDPage page : pd.getPages()) pages.list.add(new Page(pd, page, pages.list.size() + 1));
	}

	public Pages getPages() {
		return pages;
	}

	/** 바뀐 내용과 함께 저장 */
	public void save(OutputStream out) throws IOException {
		pd.save(out);
	}

	public void close() throws IOException {
		pd.close();
	}

	/** 쪽 목록: 번호는 1부터 */
	public static class Pages implements Iterable<Page> {
		final List<Page> list = new ArrayList<>();

		public Page get_Item(int number) {
			return list.get(number - 1);
		}

		@Override
		public Iterator<Page> iterator() {
			return list.iterator();
		}

		public void accept(TextAbsorber absorber) throws IOException {
			for (Page page : list) page.accept(absorber);
		}

		public void accept(TextFragmentAbsorber absorber) throws IOException {
			for (Page page : list) page.accept(absorber);
		}
	}
}
