package kpic.model;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 검출패턴을 정의
 * 
 *
 */
public class CheckPattern implements Cloneable {
    /**
     * Static, so it is shared by clones and is not copied in clone().
     */
    protected static Logger log = LoggerFactory.getLogger(CheckPattern.class);

    /**
     * These characters are kept in masked output and are not counted as characters by the
     * nth-character searches.
     */
    public static final String SYMBOL = "-@., ";
    /**
     * Matches any single character that is not a symbol. Example: "010-12" masks to "***-**".
     */
    public static final String REGX_SYMBOL = "[^-@., ]";
    public static final String MASK = "*";

    private String type; // 패턴 구분 - 필요 없음
    private int typeCd; // 패턴 구분 코드
    private boolean ischecked; // 패턴 사용여부
    private String bgitmNm; // 패턴 대분류
    private String smitmNm; // 패턴 소분류
    private String pattern; // 패턴 문자열
    private String patternEx; // 패턴 설명
    private String patternUsed; // 패턴 실제 문자열
    private int maskcnt = 0; // masking 글자 수
    private String maskdir; // masking 방향 (F: 앞, R: 뒤)

    private boolean isexpr = true; // 패턴 정규식 여부

    private Pattern regxPattern = null; // 사용시 조합된 패턴

    private Pattern regxWordPattern = null;

    private int checkCnt = 0; // 검출 문자수
    private int replaceCnt = 0; // 치환 문자수

    private int page = 0;

    public CheckPattern() {
    }

    /**
     * Builds both compiled patterns from pattern and isexpr, so it must run again whenever either
     * changes. Falls back to a literal pattern if the regex does not compile.
     */
    private void initPattern() {

        try {
            if (this.isexpr) {

                patternUsed = pattern;

                regxPattern = Pattern.compile(patternUsed);
            } else {

                // Quoting makes every character literal, so regex metacharacters in a
                // non-expression pattern are matched as plain text.
                patternUsed = Pattern.quote(pattern);

                regxPattern = Pattern.compile(patternUsed);
            }
        } catch (Exception ex) {

            patternUsed = Pattern.quote(pattern);

            regxPattern = Pattern.compile(patternUsed);
        }

        // Narrows \s to a space or tab for the document range search. The replace is literal, so a
        // quoted pattern with no \s is left unchanged.
        String wordPattern = patternUsed.replace("\\s", "[ \\t]");

        regxWordPattern = Pattern.compile(wordPattern);
    }

    /**
     * <p>
     * 생성자
     * 
     * @param type
     * @param bitem
     * @param sitem
     * @param pttn
     * @param pttnEx
     * @param chk
     */
    public CheckPattern(int type, //
                        String bitem, //
                        String sitem, //
                        String pttn, //
                        String pttnEx, //
                        boolean chk //
    ) {

        this.typeCd = type;
        this.ischecked = chk;
        this.bgitmNm = bitem;
        this.smitmNm = sitem;

        this.pattern = pttn;
        this.patternEx = pttnEx;

        // Zero means that, when no direction is set, the whole match is masked.
        this.maskcnt = 0;

        checkCnt = 0;
        replaceCnt = 0;

        initPattern();

    } // end-of constructor

    @Override
    public CheckPattern clone() throws CloneNotSupportedException {
        CheckPattern _obj = (CheckPattern) super.clone();

        _obj.type = this.type;
        _obj.typeCd = this.typeCd;
        _obj.ischecked = this.ischecked;
        _obj.bgitmNm = this.bgitmNm;
        _obj.smitmNm = this.smitmNm;

        _obj.pattern = this.pattern;
        _obj.patternEx = this.patternEx;

        _obj.maskcnt = this.maskcnt;
        _obj.maskdir = this.maskdir;

        _obj.isexpr = this.isexpr;

        // Counters start at zero in the copy so totals stay per instance; initPattern recompiles
        // both patterns for the copied settings.
        _obj.checkCnt = 0;
        _obj.replaceCnt = 0;

        _obj.initPattern();

        return _obj;

    }

    /**
     * <p>
     * 패턴 검색을 수행하여 결과를 반환한다.
     * 
     * @param target
     * @return
     */
    public ArrayList<CheckResult> match(CharSequence target) {

        Matcher match = regxPattern.matcher(target);

        ArrayList<CheckResult> result = new ArrayList<CheckResult>();

        while (match.find()) {
            String searchWord = match.group(0);
            String replaceWord = mask(searchWord);

            CheckResult checkresult = new CheckResult(this, searchWord, replaceWord, match.start(), match.end());

            result.add(checkresult);
            // Counted once for every match found, even if PatternMatcher.match later drops it as a
            // duplicate.
            checkCnt++;
        }

        return result;
    }

    /**
     * <p>
     * Mask 치환을 한다.
     * 
     * @param target
     * @return
     */
    public boolean replace(CharSequence target) {

        boolean replaced = false;

        // Only a StringBuilder can be changed in place; any other CharSequence returns false and
        // is left unchanged.
        if (target instanceof StringBuilder) {
            replaced = replaceStringBuilder((StringBuilder) target);
        }

        return replaced;
    }

    /**
     * <p>
     * 패턴 검색을 수행하여 결과를 반환한다. StringBuilder 를 이용한 업무 처리
     * 
     * @param target
     * @return
     */
    public boolean replaceStringBuilder(StringBuilder target) {
        Matcher match = regxPattern.matcher(target.toString());

        boolean replaced = false;
        int shift = 0;

        while (match.find()) {
            String replaceWord = mask(match.group());
            // The matcher works on a copy of the text. A mask can be shorter than its match (a
            // character outside the BMP becomes one '*'), so shift moves the offsets into target.
            target.replace(match.start() + shift, match.end() + shift, replaceWord);
            shift += replaceWord.length() - match.group().length();
            replaceCnt++;
            replaced = true;
        }

        return replaced;
    }

    /**
     * 마스킹
     * 
     * @param searchWord
     * @return
     */
    public String mask(String searchWord) {

        StringBuffer sb = new StringBuffer();

        // When the match is not longer than maskcnt, the whole match is masked.
        if (searchWord.length() > maskcnt) {

            if (StringUtils.equals(maskdir, "F")) {

                // With direction F and maskcnt 2, "abcd" gives index 2, so the output is "**cd".
                // Symbols before that index are kept and not counted.
                int maskpos = indexOfNthChar(searchWord, maskcnt);

                // If the index is -1 (for example maskcnt is 0 or too few non-symbol characters),
                // the whole match is masked.
                if (maskpos > -1) {
                    sb.append(searchWord.substring(0, maskpos).replaceAll(REGX_SYMBOL, MASK));
                    sb.append(searchWord.substring(maskpos));
                } else {
                    sb.append(searchWord.replaceAll(REGX_SYMBOL, MASK));
                }

            } else if (StringUtils.equals(maskdir, "R")) {

                // With direction R and maskcnt 2, "abcd" gives index 2, so the output is "ab**".
                int maskpos = lastIndexOfNthChar(searchWord, maskcnt);

                // As in the F branch, an index of -1 masks the whole match.
                if (maskpos > -1) {
                    sb.append(searchWord.substring(0, maskpos));
                    sb.append(searchWord.substring(maskpos).replaceAll(REGX_SYMBOL, MASK));
                } else {
                    sb.append(searchWord.replaceAll(REGX_SYMBOL, MASK));
                }

            } else {
                // Any direction other than F or R, including null, masks the whole match.
                sb.append(searchWord.replaceAll(REGX_SYMBOL, MASK));
            }

        } else {
            // masking 갯수가 전체 글자수보다 크거나 같을때
            sb.append(searchWord.replaceAll(REGX_SYMBOL, MASK));
        }

        log.debug("[MASK] {} -> {}", searchWord, sb.toString());

        return sb.toString();
    }

    /**
     * ■ 앞에서부터 SYMBOL에 속하지 않는 문자 중 n+1번째 문자의 index를 반환한다.<br>
     * 찾지 못하거나 입력값이 유효하지 않으면 -1을 반환<br>
     *
     * @param str 문자열
     * @param n   앞에서부터 건너뛸 문자 수 (1 이상)
     * @return
     */
    protected int indexOfNthChar(String str, int n) {

        // str 이 null 이거나 n 이 범위를 벗어나면 -1 반환
        if (str == null || (n < 1) || (n > str.length())) {
            // Because n is at least 1, the returned index always skips at least one non-symbol
            // character.
            return -1;
        } else {
            for (int i = 0; i < str.length(); i++) {
                // SYMBOL에 속하지 않는 문자이면 n 감소
                if (SYMBOL.indexOf(str.charAt(i)) < 0) {
                    n--;
                }
                // n 이 0 미만으로 내려오면 index값 반환
                if (n < 0) {
                    return i;
                }
            }

            // 찾지 못하면 -1 반환
            return -1;
        }
    }

    /**
     * ■ 뒤에서부터 SYMBOL에 속하지 않는 문자 중 n번째 문자의 index를 반환한다.<br>
     * 찾지 못하거나 입력값이 유효하지 않으면 -1을 반환<br>
     *
     * @param str 문자열
     * @param n   뒤에서부터 몇번째 문자인가 (1 이상)
     * @return
     */
    public int lastIndexOfNthChar(String str, int n) {

        // str 이 null 이거나 n 이 범위를 벗어나면 -1 반환
        if (str == null || (n < 1) || (n > str.length())) {
            // For n of 1 this returns the last non-symbol character.
            return -1;
        } else {
            for (int i = str.length() - 1; i >= 0; i--) {
                // SYMBOL에 속하지 않는 문자이면 n 감소
                if (SYMBOL.indexOf(str.charAt(i)) < 0) {
                    n--;
                }

                // n 의 값이 0이하로 내려오면 index값 반환
                if (n <= 0) {
                    return i;
                }
            }

            // 찾지 못하면 -1 반환
            return -1;
        }
    }

    public void initCnt() {
        checkCnt = 0;
        replaceCnt = 0;
    }

    /**
     * @return the typeCd
     */
    public int getTypeCd() {
        return typeCd;
    }

    /**
     * @param typeCd the typeCd to set
     */
    public void setTypeCd(int typeCd) {
        this.typeCd = typeCd;
    }

    /**
     * @return the check
     */
    public boolean isCheck() {
        return ischecked;
    }

    /**
     * @param check the check to set
     */
    public void setCheck(boolean check) {
        this.ischecked = check;
    }

    /**
     * @return the bgitmNm
     */
    public String getBgitmNm() {
        return bgitmNm;
    }

    /**
     * @param bgitmNm the bgitmNm to set
     */
    public void setBgitmNm(String bgitmNm) {
        this.bgitmNm = bgitmNm;
    }

    /**
     * @return the smitmNm
     */
    public String getSmitmNm() {
        return smitmNm;
    }

    /**
     * @param smitmNm the smitmNm to set
     */
    public void setSmitmNm(String smitmNm) {
        this.smitmNm = smitmNm;
    }

    /**
     * @return the pattern
     */
    public String getPattern() {
        return pattern;
    }

    /**
     * @param pattern the pattern to set
     */
    public void setPattern(String pattern) {
        this.pattern = pattern;

        // Recompiles both patterns immediately. setExpr does not do this, so call it before
        // setPattern.
        initPattern();
    }

    public String getPatternBlankReplaced() {
        // An expression pattern stays an expression and a literal one is quoted; each run of
        // whitespace becomes \s+, set outside the quote (\E\s+\Q) in a literal one.
        String result = this.isexpr ? this.pattern : Pattern.quote(this.pattern);
        result = result.replaceAll("\\s+", this.isexpr ? "\\\\s+" : "\\\\E\\\\s+\\\\Q");

        return result;
    }

    /**
     * @return the patternEx
     */
    public String getPatternEx() {
        return patternEx;
    }

    /**
     * @param patternEx the patternEx to set
     */
    public void setPatternEx(String patternEx) {
        this.patternEx = patternEx;
    }

    /**
     * <p>
     * 체크 여부 반환
     * 
     * @return
     */
    public String getCheckYn() {
        return this.ischecked ? "Y" : "N";
    }

    /**
     * <p>
     * 체크 여부를 설정한다.
     * 
     * @param checkYn
     */
    public void setCheckYn(String checkYn) {
        if (StringUtils.equals("Y", checkYn)) {
            this.ischecked = true;
        } else {
            this.ischecked = false;
        }
    }

    /**
     * @return the isexpr
     */
    public boolean isExpr() {
        return isexpr;
    }

    /**
     * @param isexpr the isexpr to set
     */
    public void setExpr(boolean isexpr) {
        // Does not recompile, so the change takes effect only after the next setPattern or clone.
        this.isexpr = isexpr;
    }

    /**
     * <p>
     * 정규식 여부 반환
     * 
     * @return
     */
    public String getExprYn() {
        return this.isexpr ? "Y" : "N";
    }

    /**
     * <p>
     * 정규식 여부 설정
     * 
     * @param exprYn
     */
    public void setExprYn(String exprYn) {
        if (StringUtils.equals("Y", exprYn)) {
            this.isexpr = true;
        } else {
            this.isexpr = false;
        }
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    public int getCheckCnt() {
        return checkCnt;
    }

    public void setCheckCnt(int checkCnt) {
        this.checkCnt = checkCnt;
    }

    public int getReplaceCnt() {
        return replaceCnt;
    }

    public void setReplaceCnt(int replaceCnt) {
        this.replaceCnt = replaceCnt;
    }

    public void increaseReplaceCnt() {
        this.replaceCnt++;
    }

    /**
     * @return the regxPattern
     */
    public Pattern getRegxPattern() {
        return regxPattern;
    }

    /**
     * @return the maskcnt
     */
    public int getMaskcnt() {
        return maskcnt;
    }

    /**
     * @param maskcnt the maskcnt to set
     */
    public void setMaskcnt(int maskcnt) {
        this.maskcnt = maskcnt;
    }

    /**
     * @return the maskdir
     */
    public String getMaskdir() {
        return maskdir;
    }

    /**
     * @param maskdir the maskdir to set
     */
    public void setMaskdir(String maskdir) {
        this.maskdir = maskdir;
    }

    /**
     * @param regxPattern the regxPattern to set
     */
    public void setRegxPattern(Pattern regxPattern) {
        this.regxPattern = regxPattern;
    }

    public Pattern getRegxWordPattern() {
        return regxWordPattern;
    }

    public void setRegxWordPattern(Pattern regxWordPattern) {
        this.regxWordPattern = regxWordPattern;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "CheckPattern [type=" + type + ", typeCd=" + typeCd + ", check=" + ischecked + ", bgitmNm=" + bgitmNm + ", smitmNm=" + smitmNm + ", pattern=" + pattern + ", patternEx=" + patternEx + ", maskcnt=" + maskcnt + ", maskdir=" + maskdir + ", regxPattern=" + regxPattern + ", regxWordPattern=" + regxWordPattern + ", checkCnt=" + checkCnt + ", replaceCnt=" + replaceCnt + ", page=" + page + "]";
    }

} // end-of-class CheckPattern
