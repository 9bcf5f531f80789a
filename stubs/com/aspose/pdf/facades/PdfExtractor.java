/*
 * Stand-in for com.aspose.pdf.facades.PdfExtractor as kpic uses it (대체 구현): the text of a page
 * range and whether those pages draw an image, handed on to Apache PDFBox 2.0.
 */
package com.aspose.pdf.facades;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.pdfbox.contentstream.PDFStreamEngine;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.text.PDFTextStripper;

public class PdfExtractor {

	private PDDocument pd;
	private int startPage = 1, endPage = Integer.MAX_VALUE;
	private String text = "";
	private int images;

	public void bindPdf(String path) throws IOException {
		pd = PDDocument.load(new File(path));
	}

	public void setStartPage(int page) {
		startPage = page;
	}

	public void setEndPage(int page) {
		endPage = page;
	}

	/** 쪽 끝 줄바꿈 대신 문단 끝에 줄바꿈을 두어, 글자를 보이지 않는 쪽은 빈 글이 된다 */
	public void extractText() throws IOException {
		PDFTextStripper stripper = new PDFTextStripper();
		stripper.setPageEnd("");
		stripper.setParagraphEnd(stripper.getLineSeparator());
		stripper.setStartPage(startPage);
		stripper.setEndPage(endPage);
		text = stripper.getText(pd);
	}

	public void getText(OutputStream out) throws IOException {
		out.write(text.getBytes());
	}

	/** 쪽 범위에서 그리는 그림(인라인 그림, 폼 안의 그림 포함)을 센다 */
	public void extractImage() throws IOException {
		images = 0;
		PDFStreamEngine engine = new PDFStreamEngine() {
			@Override
			protected void processOperator(Operator operator, List<COSBase> operands) throws IOException {
				if ("BI".equals(operator.getName())) {
					images++;
				} else if ("Do".equals(operator.getName())) {
					PDXObject x = getResources().getXObject((COSName) operands.get(0));
					if (x instanceof PDImageXObject) images++;
					else if (x instanceof PDFormXObject) showForm((PDFormXObject) x);
				}
			}
		};
		for (int i = startPage; i <= Math.min(endPage, pd.getNumberOfPages()); i++) {
			engine.processPage(pd.getPage(i - 1));
		}
	}

	/**
	 * Stays true once any image has been counted, because this stub has no getNextImage; Aspose's
	 * turns false after the last image is fetched.
	 */
	public boolean hasNextImage() {
		return images > 0;
	}

	public void dispose() throws IOException {
		if (pd != null) pd.close();
	}
}
