/*
 * Loads detection patterns from a text file whose fields are separated by five pipes, then runs
 * them over text. match gathers results from every checked pattern and keeps only the first result
 * for each distinct matched string, while replace masks a StringBuilder in place, pattern by
 * pattern. patternList starts null, so load or setPatternList must run before match, replace,
 * clone or getReplacedCnt.
 */
package kpic.model;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 패턴 파일을 읽어서 검색 패턴에 해당되는 문자열이 있는지 찾는다.
 */
public class PatternMatcher implements Cloneable {
    protected static Logger log = LoggerFactory.getLogger(PatternMatcher.class);

    /**
     * The system property kpic.pattern, or the fixed absolute path when it is not set.
     */
    static final String filename = System.getProperty("kpic.pattern", "C:/KPIC/pattern");

    List<CheckPattern> patternList = null;
    String version = null;

    public void load() throws IOException {

        patternList = new ArrayList<>();

        File file = new File(filename);

        // A missing file is created holding one empty line before it is read.
        if (!file.exists()) {

            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF8"));

            out.write("");
            out.newLine();
            out.close();
        }

        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"))) {

            String line;

            boolean first = true;

            while ((line = br.readLine()) != null) {

                // 헤더 (버전 정보)
                if (first) {
                    // The first line must contain a five-pipe separator; its second field becomes
                    // version, otherwise load stops with IllegalArgumentException.
                    String[] item = line.split("\\|{5}");

                    if (item.length > 1) {
                        version = item[1];
                        first = false;
                    } else {
                        throw new IllegalArgumentException("The document is really a pattern file");
                    }
                    continue;
                }

                // 빈 줄은 건너뛴다
                if (line.trim().isEmpty()) {
                    continue;
                }

                // 분류에 따른 패턴문자열 가져오기
                String[] pattern = line.split("\\|{5}");

                // Fields are check flag, type code, major and minor group, pattern and
                // description, e.g. true|||||3|||||A|||||B|||||\d+|||||digits gives an enabled
                // pattern of type 3. Only the exact text true enables a pattern, and a short line
                // or a non-numeric code throws out of load uncaught.
                int typecd = Integer.parseInt(pattern[1]);

                patternList.add(new CheckPattern(typecd, pattern[2], pattern[3], pattern[4], pattern[5], "true".equals(pattern[0])));

            } // eof while

            log.debug("[Pattern] {}", Arrays.toString(patternList.toArray()));

        } catch (IOException e) {

            log.error("[Pattern] Error ", e);

            // An I/O error while reading ends the whole JVM with status 1 instead of throwing to
            // the caller.
            System.exit(1);
        }
    }

    @Override
    public PatternMatcher clone() throws CloneNotSupportedException {
        PatternMatcher _obj = (PatternMatcher) super.clone();

        _obj.version = this.version;

        // Each pattern is cloned, which recompiles its regexes and zeroes its counts, so the
        // copy's counts are separate from the original's.
        ArrayList<CheckPattern> patternListClone = new ArrayList<>(patternList.size());

        for (CheckPattern item : patternList) {
            patternListClone.add(item.clone());
        }

        _obj.patternList = patternListClone;

        return _obj;
    }

    /**
     * <p>
     * 파라미터에 넘어오는 문자열을 검색하여, 패턴에 해당되는 문자열을 반환한다. 패턴다 존재하는 문자열을 반환한다.
     * 
     * @param target 검색할 대상 문자유
     */
    public ArrayList<CheckResult> match(CharSequence target) {

        ArrayList<CheckResult> result = new ArrayList<>();

        HashMap<String, CheckResult> map = new HashMap<>();

        for (CheckPattern pattern : patternList) {
            if (pattern.isCheck()) {
                ArrayList<CheckResult> checkresult = pattern.match(target);

                if (checkresult.size() > 0) {
                    for (CheckResult item : checkresult) {
                        // The first pattern in list order that finds a string keeps it; the same
                        // string found again, at another position or by another pattern, is
                        // dropped, though each pattern has already added it to its check count.
                        // For example, text containing 010 twice, with one pattern matching it,
                        // yields one result.
                        if (!map.containsKey(item.getSearchWord())) { // 같은 검출 문자열이 겹치는 항목들은 제거한다.
                            map.put(item.getSearchWord(), item);
                            result.add(item);
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * <p>
     * 파라미터에 넘어오는 문자열을 검색하여, 패턴에 해당되는 문자열을 변경한다.
     * 
     * @param target 검색할 대상 문자유
     */
    public boolean replace(CharSequence target) {

        boolean replaced = false;

        for (CheckPattern pattern : patternList) {
            if (pattern.isCheck()) {

                // Only a StringBuilder target is changed; any other CharSequence leaves replaced
                // false. Later patterns see text already masked by earlier ones.
                replaced |= pattern.replace(target);
            }
        }

        return replaced;
    }

    public List<CheckPattern> getPatternList() {
        return patternList;
    }

    public void setPatternList(List<CheckPattern> patternList) {
        this.patternList = patternList;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getReplacedCnt() {
        int count = 0;
        // Sums over every pattern, checked or not, so counts left from an earlier run are included
        // unless initCnt was called.
        for (CheckPattern pattern : patternList) {
            count += pattern.getReplaceCnt();
        }
        return count;
    }

} // EOF
