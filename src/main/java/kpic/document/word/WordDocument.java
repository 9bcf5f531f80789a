/*
 * Loads a Word file into an Aspose.Words Document kept in doc, hands its text to a PatternMatcher,
 * and masks matches directly in the document before saving it to a stream. readDocument must run
 * first; getText, replace and write use doc without a null check, so calling them before reading
 * or after close throws NullPointerException. For each checked pattern, a callback asks that
 * pattern for the masked text and adds to its replace count.
 */
package kpic.document.word;

import com.aspose.words.Document;
import com.aspose.words.IReplacingCallback;
import com.aspose.words.License;
import com.aspose.words.ReplacingArgs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import kpic.document.KpDocument;
import kpic.model.CheckPattern;
import kpic.model.CheckResult;
import kpic.model.PatternMatcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Aspose를 이용해 Word 문서를 읽고 마스킹하는 클래스
 *
 */
public class WordDocument implements KpDocument {

    protected static Logger log = LoggerFactory.getLogger(WordDocument.class);
    private Document doc = null;

    /**
     * Aspose 라이센스 설정
     */
    static {
        License license = new License();

        // The license is applied once, when the class loads; any failure, including a missing
        // resource, is only logged and class loading continues.
        try {
             ClassLoader classLoader = WordDocument.class.getClassLoader();
             InputStream inputStream = classLoader.getResourceAsStream("Aspose.Total.Java.lic");

            license.setLicense(inputStream);
        } catch (Exception e) {

            log.error(e.toString());
        }
    }

    @Override
    public String getText() throws Exception {

        // 텍스트 분석을 위해 문서를 문자열로 변환한다.
        return doc.toString(70);
    }

    @Override
    public void readDocument(File file) throws Exception {
        doc = new Document(file.getAbsolutePath());

    }

    @Override
    public void write(OutputStream out) throws Exception {
        try {
            // out is closed in finally, so the caller's stream is closed whether save succeeds or
            // throws.
            doc.save(out, 20);
        } finally {
            out.close();
        }
    }

    @Override
    public ArrayList<CheckResult> match(PatternMatcher matcher) {
        try {
            // Any exception from text extraction or matching is logged, and the method then
            // returns null rather than an empty list.
            return matcher.match(getText());
        } catch (Exception e) {
            log.error("Error", e);
        }
        return null;
    }

    @Override
    public boolean replace(PatternMatcher pm) throws IOException {

        boolean replaced = false;
        int replacecnt = 0;

        for (CheckPattern pattern : pm.getPatternList()) {

            if (pattern.isCheck()) {
                try {
                    // The word regex is the pattern with each \s sequence turned into [ \t]; the
                    // count returned covers this pattern only, and an exception is printed and
                    // skipped so later patterns still run.
                    replacecnt = doc.getRange().replace(pattern.getRegxWordPattern(), new ReplaceCallback(pattern), true);

                    replaced |= (replacecnt > 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return replaced;
    }

    /**
     * <p>
     * 문서 닫기
     */
    @Override
    public void close() throws IOException {
        if (doc != null) {
            doc = null;
        }
    }

    private class ReplaceCallback implements IReplacingCallback {
        private CheckPattern pattern;

        public ReplaceCallback(CheckPattern pattern) {
            this.pattern = pattern;
        }

        public int replacing(ReplacingArgs e) throws Exception {

            String replaceWord = pattern.mask(e.getMatch().group());

            e.setReplacement(replaceWord);

            pattern.increaseReplaceCnt();
            return 0;
        }
    }

}
