/*
 * Checks the PDFBox-based text path of PdfDocument against its main path. It covers text read back
 * from a two-page file, the same findings from match1 as from match, no findings on an image-only
 * page, and TextObject keeping fragments that are added out of offset order.
 */
package kpic.document.pdf;

import static kpic.document.pdf.PdfDocumentTest.found;
import static kpic.document.pdf.PdfDocumentTest.patterns;
import static kpic.document.pdf.PdfDocumentTest.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import kpic.document.pdf.pdfbox.model.TextFragment;
import kpic.document.pdf.pdfbox.model.TextFragmentSpace;
import kpic.document.pdf.pdfbox.model.TextObject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// PdfDocument.getTextPdfBox, match1 은 kpic.document.pdf.pdfbox.PDFTextMatcher 를 쓴다
class PDFTextMatcherTest {

    @TempDir
    File dir;

    @Test
    void getTextPdfBoxReadsTheText() throws Exception {
        assertEquals(PdfDocumentTest.TEXT, read(PdfDocumentTest.twoPages(dir)).getTextPdfBox());
    }

    @Test
    void match1FindsWhatMatchFinds() throws Exception {
        PdfDocument doc = read(PdfDocumentTest.twoPages(dir));
        assertEquals(found(doc.match(patterns())), found(doc.match1(patterns())));
    }

    @Test
    void match1FindsNothingWithoutText() throws Exception {
        assertTrue(read(PdfDocumentTest.imageOnly(dir)).match1(patterns()).isEmpty());
    }

    // 바로 뒤에 이어지는 조각이 먼저 들어 있어도 앞 조각이 빠지지 않는다
    @Test
    void fragmentEndingWhereTheNextBeginsIsKept() {
        TextObject text = new TextObject();
        text.addPart(new TextFragmentSpace(3));
        text.addPart(new TextFragment(0, null, "abc", null, null, null, null));
        // The space at offset 3 is added before the fragment covering 0 to 3, yet subSequence
        // still joins them in offset order.
        assertEquals("abc ", text.subSequence(0, 4));
    }
}
