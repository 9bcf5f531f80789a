/*
 * Checks PrivacyCheck on Word files in both formats. A .docx is built with Apache POI, and a .doc
 * is copied from a bundled resource. Each test then counts findings, masks a copy or reads the
 * text back.
 */
package kpic.document.word;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import kpic.PrivacyCheck;
import kpic.model.FileResult;

import org.apache.poi.hwpf.extractor.WordExtractor;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class WordDocumentTest {

    @TempDir
    Path dir;

    // 주민번호는 한 문단의 두 run 에 나뉘고 (뒤쪽은 굵게), 이메일은 표 셀에 있다.
    // word.doc 은 같은 내용을 LibreOffice 로 변환해 둔 파일이다.
    private String make(String ext) throws Exception {
        File src = dir.resolve("t." + ext).toFile();
        if (ext.equals("doc")) {
            try (InputStream in = getClass().getResourceAsStream("word.doc")) {
                // Files.copy with no options throws if the target exists, so make can run only
                // once per temp folder.
                Files.copy(in, src.toPath());
            }
            return src.getPath();
        }
        try (XWPFDocument d = new XWPFDocument(); OutputStream out = new FileOutputStream(src)) {
            XWPFParagraph p = d.createParagraph();
            // The resident number is split here, so it is found only if the text of both runs is
            // joined before matching.
            p.createRun().setText("주민 900101-123");
            XWPFRun bold = p.createRun();
            bold.setBold(true);
            bold.setText("4567 끝");
            d.createTable(1, 1).getRow(0).getCell(0).setText("메일 hong@test.com 끝");
            d.write(out);
        }
        return src.getPath();
    }

    private PrivacyCheck pc() {
        return new PrivacyCheck(dir.toString(), "p_", "_s", false);
    }

    @ParameterizedTest
    @ValueSource(strings = {"docx", "doc"})
    void check(String ext) throws Exception {
        FileResult r = pc().check(make(ext), false).get(0);
        assertTrue(r.isValid());
        // Two findings: the resident number split across runs and the email address in the table
        // cell.
        assertEquals(2, r.getCheckCount());
    }

    @ParameterizedTest
    @ValueSource(strings = {"docx", "doc"})
    void replace(String ext) throws Exception {
        assertTrue(pc().replace(make(ext), false));
        String text;
        try (InputStream in = new FileInputStream(dir.resolve("p_t_s." + ext).toFile())) {
            // The masked copy is read back with the POI extractor for its format: WordExtractor
            // for .doc and XWPFWordExtractor for .docx.
            text = ext.equals("doc") ? new WordExtractor(in).getText()
                    : new XWPFWordExtractor(new XWPFDocument(in)).getText();
        }
        // Masking must cross the run boundary and leave the words around it. The email mask keeps
        // '@' and '.'.
        assertTrue(text.contains("주민 ******-******* 끝"), text);
        assertTrue(text.contains("메일 ****@****.*** 끝"), text);
    }

    @ParameterizedTest
    @ValueSource(strings = {"docx", "doc"})
    void getText(String ext) throws Exception {
        List<String> lines = pc().getText(make(ext), false).get(0).getText().lines().toList();
        // Only the first two lines are compared, so further lines from the reader do not fail the
        // test. The split number must read back as one piece.
        assertEquals(List.of("주민 900101-1234567 끝", "메일 hong@test.com 끝"), lines.subList(0, 2));
    }
}
