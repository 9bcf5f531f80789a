package kpic.document.pdf.pdfbox;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import kpic.document.pdf.pdfbox.model.TextFragment;
import kpic.document.pdf.pdfbox.model.TextFragmentSpace;
import kpic.document.pdf.pdfbox.model.TextObject;
import kpic.document.pdf.pdfbox.operator.KpicShowText;
import kpic.document.pdf.pdfbox.operator.KpicShowTextAdjusted;
import kpic.model.CheckResult;
import kpic.model.PatternMatcher;

import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.state.PDTextState;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * <pre>
 *   PDF 의 쪽마다 보이는 글자를 TextObject 로 모아 검출 패턴을 찾는다.
 *   Tj, TJ 를 KpicShowText, KpicShowTextAdjusted 로 바꾸어 문자열마다 TextFragment 를 만든다.
 * </pre>
 */
public class PDFTextMatcher extends PDFTextStripper implements FontReplace {

	/** 원래 글꼴로 인코딩할 수 없는 글자에 쓰는 표준 14 글꼴 */
	private final PDFont newfont = PDType1Font.HELVETICA;

	/** 쪽 번호(1부터)마다 그 쪽의 TextObject */
	private final Map<Integer, TextObject> pages = new TreeMap<Integer, TextObject>();
	/**
	 * Set in startPage. addSpace and addFragment assume a page has started before any Tj or TJ.
	 */
	private TextObject page;

	public PDFTextMatcher() throws IOException {
		super();
		// PDFBox 의 Tj, TJ 를 대신한다
		addOperator(new KpicShowText());
		addOperator(new KpicShowTextAdjusted());
	}

	@Override
	protected void startDocument(PDDocument document) throws IOException {
		// One matcher may read several documents, and isTextPdf and match each call getText.
		// Clearing here keeps pages from a previous read out of the result.
		pages.clear();
		super.startDocument(document);
	}

	@Override
	protected void startPage(PDPage pdpage) throws IOException {
		page = new TextObject();
		// Page numbers start at 1. The TreeMap keeps pages ascending, so match reports findings
		// page by page.
		pages.put(getCurrentPageNo(), page);
		super.startPage(pdpage);
	}

	@Override
	public void replacepagefont(PDTextState textState) {
		textState.setFont(newfont);
	}

	@Override
	public void showText(Operator op, COSString string) throws IOException {
		addSpace();
		addFragment(string);
		// Still handed to PDFTextStripper so its own text output and positions are produced as
		// before.
		showTextString(string.getBytes());
	}

	@Override
	public void showTextStrings(Operator op, COSArray array) throws IOException {
		addSpace();
		for (COSBase item : array) {
			if (item instanceof COSString) {
				// Numbers in a TJ array are spacing adjustments and add no fragment.
				addFragment((COSString) item);
			}
		}
		showTextStrings(array);
	}

	/** 두 글자 연산자의 문자열 사이에 공백을 두어 따로 보인 낱말이 붙지 않게 한다 */
	private void addSpace() {
		if (page.length() > 0) {
			page.addPart(new TextFragmentSpace(page.length()));
		}
	}

	/** 현재 글꼴로 풀어 쓴 문자열을 쪽의 글자 끝에 더한다 (빈 문자열은 더하지 않는다) */
	private void addFragment(COSString string) throws IOException {
		PDTextState textState = getGraphicsState().getTextState();
		PDFont font = textState.getFont();
		StringBuilder unicode = new StringBuilder();
		InputStream in = new ByteArrayInputStream(string.getBytes());
		// ByteArrayInputStream.available is the exact count of bytes left. A code may take one or
		// more bytes, depending on the font.
		while (in.available() > 0) {
			int code = font.readCode(in);
			String text = font.toUnicode(code);
			// Without a Unicode mapping the raw code is used as a char, so each code still adds at
			// least one char.
			unicode.append(text != null ? text : String.valueOf((char) code));
		}
		if (unicode.length() > 0) {
			page.addPart(new TextFragment(page.length(), string, unicode.toString(), font, newfont, this, textState));
		}
	}

	/**
	 * 쪽마다 글자가 보이는지
	 */
	public boolean isTextPdf(PDDocument document) throws IOException {
		// Only called to fill pages; the returned string is not used.
		getText(document);
		for (TextObject text : pages.values()) {
			if (text.length() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 쪽마다 TextObject 에서 패턴을 찾고, 결과에 쪽 번호를 붙인다.
	 */
	public ArrayList<CheckResult> match(PDDocument document, PatternMatcher matcher) throws IOException {
		getText(document);
		ArrayList<CheckResult> result = new ArrayList<CheckResult>();
		for (Map.Entry<Integer, TextObject> entry : pages.entrySet()) {
			for (CheckResult found : matcher.match(entry.getValue())) {
				found.setPage(entry.getKey());
				result.add(found);
			}
		}
		return result;
	}
}
