/*
 * Tests PrivacyCheck on plain text files written into a fresh temporary folder for each test.
 * Check reports each finding with its mask, replace writes a masked copy named prefix plus base
 * name plus suffix plus extension, and getText returns the file's text unchanged. The fourth
 * constructor argument decides whether the source is deleted after a good copy, and a failed copy
 * must leave the source in place. Files of an unsupported type pass as valid with no message.
 */
package kpic;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import kpic.model.CheckPattern;
import kpic.model.FileList;
import kpic.model.FileResult;
import kpic.model.PatternMatcher;
import kpic.model.ReplaceResult;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 텍스트 파일의 검출, 마스킹, 텍스트 추출
 */
class PrivacyCheckTest {

    /**
     * Holds three findings for the default patterns: a resident number, a mobile number and a mail
     * address. The name is not one of them.
     */
    static final String TEXT = "이름 홍길동, 주민번호 900101-1234567\n연락처 010-1234-5678, 메일 hong@test.com\n";

    @TempDir
    Path dir;

    File write(String name, String text) throws Exception {
        return Files.write(dir.resolve(name), text.getBytes(StandardCharsets.UTF_8)).toFile();
    }

    @Test
    void checkFindsEachWordWithItsMask() throws Exception {
        File file = write("a.txt", TEXT);

        List<FileResult> results = new PrivacyCheck(dir.toString(), "p_", "_s", false).check(file.getPath(), false);

        FileResult result = results.get(0);
        assertTrue(result.isValid());
        assertEquals(3, result.getCheckCount());
        assertEquals("900101-1234567", result.getCheckResultList().get(0).getSearchWord());
        // The mask keeps separators and turns every other character into '*', letters as well as
        // digits, as the mail mask checked next shows.
        assertEquals("******-*******", result.getCheckResultList().get(0).getReplaceWord());
        assertEquals("****@****.***", result.getCheckResultList().get(2).getReplaceWord());
    }

    @Test
    void replaceWritesMaskedCopyAndCopiesCleanFile() throws Exception {
        File file = write("a.csv", TEXT);
        File clean = write("b.txt", "개인정보 없음 12345");
        Path out = Files.createDirectory(dir.resolve("out"));

        // The list holds a file with findings, a file without any and a path that does not exist.
        // The result is still true, and the missing path produces no copy.
        boolean replaced = new PrivacyCheck(out.toString(), "p_", "_s", false)
                .replace(Arrays.asList(file.getPath(), clean.getPath(), dir.resolve("none.txt").toString()), false);

        assertTrue(replaced);
        assertEquals("이름 홍길동, 주민번호 ******-*******\n연락처 ***-****-****, 메일 ****@****.***\n",
                Files.readString(out.resolve("p_a_s.csv")));
        // A file with no findings is still copied, byte for byte.
        assertArrayEquals(Files.readAllBytes(clean.toPath()), Files.readAllBytes(out.resolve("p_b_s.txt")));
        // Exactly two outputs, p_a_s.csv and p_b_s.txt; nothing is written for none.txt.
        assertEquals(2, out.toFile().list().length);
        assertTrue(file.exists());
    }

    @Test
    void replaceCountsByTypeCodeAndDeletesSource() throws Exception {
        File file = write("a.txt", "900101-1234567 010-1234-5678 010-9876-5432");
        PatternMatcher pm = new PatternMatcher();
        pm.setPatternList(Arrays.asList(
                new CheckPattern(1, "식별", "주민", "[0-9]{6}-[0-9]{7}", "rrn", true),
                new CheckPattern(5, "연락처", "휴대폰", "010-[0-9]{4}-[0-9]{4}", "phone", true),
                new CheckPattern(5, "연락처", "휴대폰2", "011-[0-9]{4}-[0-9]{4}", "phone", true)));
        FileList list = new FileList();
        list.addFile(file.getPath(), false);

        new PrivacyCheck(dir.toString(), "p_", "_s", true).replaceList(list, pm);

        FileResult result = list.getFileResults().get(0);
        // Three replacements: one resident number and two mobile numbers. Counts are grouped by
        // type code, so the two type-5 patterns share one entry with count 2, even though the 011
        // pattern matches nothing.
        assertEquals(3, result.getReplacedCount());
        assertEquals(2, result.getReplaceResultList().size());
        for (ReplaceResult counts : result.getReplaceResultList()) {
            assertEquals(counts.getPattern().getTypeCd() == 1 ? 1 : 2, counts.getReplaceCnt());
        }
        // With the flag set to true, the source is deleted once the copy exists.
        assertFalse(file.exists());
        assertTrue(dir.resolve("p_a_s.txt").toFile().exists());
    }

    @Test
    void failedCopyKeepsTheSource() throws Exception {
        File file = write("a.txt", TEXT);
        FileList list = new FileList();
        list.addFile(file.getPath(), false);
        PatternMatcher pm = new PatternMatcher();
        pm.load();

        // 출력 폴더가 없어 사본을 쓰지 못한다
        new PrivacyCheck(dir.resolve("none").toString(), "p_", "_s", true).replaceList(list, pm);

        // A copy that cannot be written marks the file invalid with a message, and the source
        // survives even though the delete flag is set.
        assertFalse(list.getFileResults().get(0).isValid());
        assertNotNull(list.getFileResults().get(0).getEtc());
        assertTrue(file.exists());
    }

    @Test
    void unsupportedFileIsSkipped() throws Exception {
        File file = write("a.bmp", TEXT);
        PrivacyCheck pc = new PrivacyCheck(dir.toString(), "p_", "_s", false);

        FileResult checked = pc.check(file.getPath(), false).get(0);
        FileResult read = pc.getText(file.getPath(), false).get(0);

        // An unsupported extension is neither an error nor a finding: both check and getText
        // report it as valid with no message.
        assertTrue(checked.isValid() && read.isValid());
        assertNull(checked.getEtc());
        assertNull(read.getEtc());
    }

    @Test
    void getTextReadsTheFile() throws Exception {
        File file = write("a.txt", TEXT);

        List<FileResult> results = new PrivacyCheck(dir.toString(), "p_", "_s", false).getText(file.getPath(), false);

        assertEquals(TEXT, results.get(0).getText());
    }
}
