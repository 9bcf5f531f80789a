/*
 * Builds small PDFs with PDFBox and runs them through PdfDocument and PrivacyCheck. The files are
 * a two-page text file for finding, masking and reading, an image-only file with no text, and a
 * file drawn with an embedded subset font. Findings are compared as word@page strings, so both the
 * matched text and its page number must agree.
 */
package kpic.document.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import kpic.PrivacyCheck;
import kpic.model.CheckResult;
import kpic.model.FileList;
import kpic.model.FileResult;
import kpic.model.PatternMatcher;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PdfDocumentTest {

    /**
     * Gives three findings: two on page 1 and one on page 2. Each line of a page is drawn by its
     * own showText call.
     */
    static final String[] PAGES = {"Name Hong RRN 900101-1234567\nTel 010-1234-5678 office", "Mail hong@test.com end"};
    /**
     * getText ends every line with a newline, including the last line of each page, so the pages
     * are joined with \n and a final \n is added.
     */
    static final String TEXT = String.join("\n", PAGES) + "\n";
    static final String FOUND = "[900101-1234567@1, 010-1234-5678@1, hong@test.com@2]";

    @TempDir
    File dir;

    // 두 쪽 PDF, 줄마다 Helvetica 로 Tj 하나
    static File twoPages(File dir) throws Exception {
        File f = new File(dir, "t.pdf");
        try (PDDocument d = new PDDocument()) {
            for (String text : PAGES) {
                PDPage p = new PDPage();
                d.addPage(p);
                try (PDPageContentStream cs = new PDPageContentStream(d, p)) {
                    cs.beginText();
                    cs.setFont(PDType1Font.HELVETICA, 12);
                    // With leading set, each newLine moves the next line down, so the lines read
                    // back as separate lines.
                    cs.setLeading(20);
                    cs.newLineAtOffset(50, 700);
                    for (String line : text.split("\n")) {
                        cs.showText(line);
                        cs.newLine();
                    }
                    cs.endText();
                }
            }
            d.save(f);
        }
        return f;
    }

    // 그림 한 장뿐인 한 쪽 PDF
    static File imageOnly(File dir) throws Exception {
        File f = new File(dir, "image.pdf");
        try (PDDocument d = new PDDocument()) {
            PDPage p = new PDPage();
            d.addPage(p);
            try (PDPageContentStream cs = new PDPageContentStream(d, p)) {
                // Draws only a 9x9 image; no text operator appears on the page.
                cs.drawImage(LosslessFactory.createFromImage(d, new BufferedImage(9, 9, BufferedImage.TYPE_INT_RGB)), 50, 600);
            }
            d.save(f);
        }
        return f;
    }

    static PdfDocument read(File f) throws Exception {
        PdfDocument doc = new PdfDocument();
        doc.readDocument(f);
        return doc;
    }

    static PatternMatcher patterns() throws Exception {
        PatternMatcher pm = new PatternMatcher();
        pm.load();
        return pm;
    }

    static String found(List<CheckResult> list) {
        // Formats each finding as searchword@page, for example 900101-1234567@1.
        return list.stream().map(r -> r.getSearchWord() + "@" + r.getPage()).collect(Collectors.toList()).toString();
    }

    @Test
    void checksMasksAndReads() throws Exception {
        String src = twoPages(dir).getPath();
        PrivacyCheck pc = new PrivacyCheck(dir.getPath(), "p_", "_s", false);
        assertEquals(FOUND, found(pc.check(src, false).get(0).getCheckResultList()));

        assertTrue(pc.replace(src, false));
        String masked = TEXT.replace("900101-1234567", "******-*******").replace("010-1234-5678", "***-****-****")
                .replace("hong@test.com", "****@****.***");
        // The copy's text equals the source text with each found word replaced by its mask; the
        // line breaks stay as they were.
        assertEquals(masked, pc.getText(new File(dir, "p_t_s.pdf").getPath(), false).get(0).getText());

        assertEquals(TEXT, pc.getText(src, false).get(0).getText());
    }

    @Test
    void imageOnlyIsNoTextPdf() throws Exception {
        File f = imageOnly(dir);
        // No page shows text, so isTextPdf is false, yet check still treats the file as valid with
        // zero findings.
        assertFalse(read(f).isTextPdf());
        FileResult r = new PrivacyCheck(dir.getPath(), "p_", "_s", false).check(f.getPath(), false).get(0);
        assertTrue(r.isValid());
        assertEquals(0, r.getCheckCount());
    }

    @Test
    void match2FindsWhatMatchFinds() throws Exception {
        PdfDocument doc = read(twoPages(dir));
        PatternMatcher pm = patterns();
        // match2 must find the same words on the same pages as match.
        assertEquals(found(doc.match(pm)), found(doc.match2(pm)));
    }

    // 글꼴 부분집합에 '*' 가 없으면 TextBuilder 로 다시 그리고, 그것도 바뀐 것으로 센다
    @Test
    void fallbackMaskCountsAsReplaced() throws Exception {
        File f = new File(dir, "subset.pdf");
        try (PDDocument d = new PDDocument()) {
            PDPage p = new PDPage();
            d.addPage(p);
            try (PDPageContentStream cs = new PDPageContentStream(d, p)) {
                cs.beginText();
                // PDType0Font.load embeds a subset by default, holding only the glyphs drawn here,
                // and none of them is '*'.
                cs.setFont(PDType0Font.load(d, PDDocument.class.getResourceAsStream(
                        "/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf")), 12);
                cs.newLineAtOffset(50, 700);
                cs.showText("RRN 850315-2345678 end");
                cs.endText();
            }
            d.save(f);
        }
        FileList list = new FileList();
        list.addFile(f.getPath(), false);

        assertTrue(new PrivacyCheck(dir.getPath(), "p_", "_s", false).replaceList(list, patterns()));

        // The single finding is counted once as replaced, even though the fallback drew it.
        assertEquals(1, list.getFileResults().get(0).getReplacedCount());
        try (PDDocument copy = PDDocument.load(new File(dir, "p_subset_s.pdf"))) {
            String text = new PDFTextStripper().getText(copy);
            assertTrue(text.contains("******-*******"), text);
            // Read with a plain PDFTextStripper, the copy shows the mask and no longer contains
            // the number.
            assertFalse(text.contains("850315-2345678"), text);
        }
    }
}
