package kpic.document.pdf;

import static kpic.document.pdf.PdfDocumentTest.found;
import static kpic.document.pdf.PdfDocumentTest.patterns;
import static kpic.document.pdf.PdfDocumentTest.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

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
}
