/*
 * Unit tests covering CheckPattern masking and replacing, PatternMatcher dropping a word found by
 * two patterns, and PatternMatcher refusing a pattern file whose header has no version. FileList's
 * folder scan is tested with and without subfolders.
 */
package kpic.model;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

/**
 * 마스킹, 중복 검출, 패턴 파일, 폴더 검색 규칙
 */
class PatternRulesTest {

    @TempDir
    Path dir;

    @Test
    void maskKeepsSymbolsAndHonoursDirection() {
        CheckPattern pattern = new CheckPattern(5, "연락처", "휴대폰", "010-[0-9-]+", "phone", true);
        // By default every character except the hyphens is starred.
        assertEquals("***-****-****", pattern.mask("010-1234-5678"));

        pattern.setMaskcnt(4);
        pattern.setMaskdir("F");
        // Hyphens are kept and not counted. From the front, 0, 1, 0 and the 1 after the first
        // hyphen make the four.
        assertEquals("***-*234-5678", pattern.mask("010-1234-5678"));
        pattern.setMaskdir("R");
        assertEquals("010-1234-****", pattern.mask("010-1234-5678"));
        // Four from the rear of a word with only three maskable characters stars all three.
        assertEquals("**-*", pattern.mask("ab-c"));
        // 글자 수가 0 이면 방향과 상관없이 모두 가린다
        pattern.setMaskcnt(0);
        assertEquals("***-****-****", pattern.mask("010-1234-5678"));
        pattern.setMaskdir("F");
        assertEquals("***-****-****", pattern.mask("010-1234-5678"));
    }

    @Test
    void shorterMaskKeepsLaterMatches() {
        // BMP 밖의 글자는 '*' 한 글자가 되어 가린 문자열이 더 짧다
        CheckPattern pattern = new CheckPattern(9, "기타", "그림", "😀[0-9]{2}", "emoji", true);
        // Each match is four chars (a surrogate pair and two digits) and becomes three stars.
        // After the first replace, the second match moves from index 4 to 3, and the string
        // shrinks from 8 chars to 6.
        StringBuilder text = new StringBuilder("😀12😀34");

        assertTrue(pattern.replace(text));
        assertEquals("******", text.toString());
        assertEquals(2, pattern.getReplaceCnt());
    }

    @Test
    void sameWordFoundByTwoPatternsIsKeptOnce() {
        PatternMatcher pm = new PatternMatcher();
        pm.setPatternList(Arrays.asList(
                new CheckPattern(5, "연락처", "휴대폰", "010-[0-9]{4}-[0-9]{4}", "phone", true),
                new CheckPattern(7, "금융", "번호", "[0-9]{3}-[0-9]{4}-[0-9]{4}", "number", true)));

        // The second pattern also matches the 010 number, which is kept once. 02-1234-5678 has
        // only two leading digits, so neither pattern matches it.
        List<CheckResult> results = pm.match("010-1234-5678 02-1234-5678 011-1111-2222");

        assertEquals(2, results.size());
        assertEquals("010-1234-5678", results.get(0).getSearchWord());
        assertEquals("011-1111-2222", results.get(1).getSearchWord());
    }

    @Test
    void headerWithoutVersionIsRefused() throws Exception {
        File file = Files.write(dir.resolve("pattern"), "이름만 있는 헤더\n".getBytes("UTF-8")).toFile();
        String saved = System.getProperty("kpic.pattern");
        System.setProperty("kpic.pattern", file.getPath());
        // the file name is read once when the class loads, so a fresh loader reads this one
        URL[] urls = {location(PatternMatcher.class), location(LoggerFactory.class), location(StringUtils.class)};
        // A null parent keeps the test's own loaded copies out, so PatternMatcher is defined anew
        // from these three locations.
        try (URLClassLoader loader = new URLClassLoader(urls, null)) {
            // The class from this loader is a different type from the test's PatternMatcher, so it
            // is reached only by reflection.
            Object pm = loader.loadClass(PatternMatcher.class.getName()).getConstructor().newInstance();
            // Method.invoke wraps whatever load throws, so the cause is what is checked.
            InvocationTargetException ex = assertThrows(InvocationTargetException.class,
                    () -> pm.getClass().getMethod("load").invoke(pm));
            assertInstanceOf(IllegalArgumentException.class, ex.getCause());
        } finally {
            System.setProperty("kpic.pattern", saved);
        }
    }

    static URL location(Class<?> type) {
        return type.getProtectionDomain().getCodeSource().getLocation();
    }

    @Test
    void folderScanTakesDocumentExtensions() throws Exception {
        Files.createDirectories(dir.resolve("sub"));
        for (String name : new String[] {"a.hwp", "b.PDF", "c.txt", "sub/d.docx"}) {
            Files.createFile(dir.resolve(name));
        }
        FileList flat = new FileList();
        flat.addFile(dir.toString(), false);
        FileList deep = new FileList();
        deep.addFile(dir.toString(), true);

        // The three top-level files give two results, and the subfolder's .docx counts only when
        // recursive.
        assertEquals(2, flat.getFileResults().size());
        assertEquals(3, deep.getFileResults().size());
        // A path that does not exist makes addFile return false.
        assertFalse(deep.addFile(dir.resolve("none").toString(), true));
    }
}
