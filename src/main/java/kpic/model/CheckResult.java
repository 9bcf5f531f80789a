package kpic.model;

/**
 * 검출 결과 한 건: 검출 문자열과 마스킹 문자열, 위치
 */
public class CheckResult {

    private CheckPattern pattern = null; // 검출한 패턴
    private String searchWord = null; // 검출 문자열
    private String replaceWord = null; // 마스킹 문자열
    /**
     * Offsets of the match in the searched text; a PDF finding holds the x and y indent here.
     */
    private int start = 0;
    private int end = 0;
    /**
     * 0 means not set. setPage fills it for PDF findings.
     */
    private int page = 0; // PDF 페이지 번호 (1부터)
    private int pos = 0; // HWP 5 레코드 위치 (1부터)

    /**
     * Page and pos stay 0 until a caller sets them.
     */
    public CheckResult(CheckPattern pattern, String searchWord, String replaceWord, int start, int end) {
        this.pattern = pattern;
        this.searchWord = searchWord;
        this.replaceWord = replaceWord;
        this.start = start;
        this.end = end;
    }

    public String getSearchWord() {
        return searchWord;
    }

    public String getReplaceWord() {
        return replaceWord;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    @Override
    public String toString() {
        return "CheckResult [pattern=" + pattern + ", searchWord=" + searchWord + ", replaceWord=" + replaceWord + ", start=" + start + ", end=" + end + ", page=" + page + ", pos=" + pos + "]";
    }

}
