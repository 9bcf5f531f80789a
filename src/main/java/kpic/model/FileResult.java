/*
 * Holds the per-file state of a scan: whether the file is valid and a detection target, the
 * detection and masking results with their counts, the extracted text and a free-form note. It is
 * a plain mutable holder, and the counts are set independently of the sizes of the result lists.
 */
package kpic.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 파일별 검출 정보
 * 
 *
 */
public class FileResult {

    // 파일
    private File file = null;

    /**
     * Defaults to true; only setValid changes it.
     */
    private boolean valid = true; // 파일 유효 여부

    private boolean check = false; // 검출 대상여부 - true는 검출 대상 파일임
    private int checkCount = 0; // 검출 건수
    /**
     * Both result lists start empty rather than null, and their setters replace the list object,
     * so a list obtained earlier no longer reflects this result.
     */
    private List<CheckResult> checkResultList = new ArrayList<CheckResult>(); // 검출 결과

    private boolean replaced = false; // 마스킹 여부, true는 마스킹 한것임
    private int replacedCount = 0; // 마스킹 건수
    private List<ReplaceResult> replaceResultList = new ArrayList<ReplaceResult>(); // 마스킹 결과

    /**
     * copyFilePath has no accessor here and appears only in toString.
     */
    private String copyFilePath = null;

    private String etc = null;

	private String text = null; // 원본 텍스트

    public FileResult(File ifile) {
        this.file = ifile;
    }

    public File getFile() {
        return file;
    }

    public int getCheckCount() {
        return checkCount;
    }

    public void setCheckCount(int checkCount) {
        this.checkCount = checkCount;
    }

    public int getReplacedCount() {
        return replacedCount;
    }

    public void setReplacedCount(int replacedCount) {
        this.replacedCount = replacedCount;
    }

    public List<CheckResult> getCheckResultList() {
        return checkResultList;
    }

    public void setCheckResultList(List<CheckResult> checkResultList) {
        this.checkResultList = checkResultList;
    }


    public List<ReplaceResult> getReplaceResultList() {
		return replaceResultList;
	}

	public void setReplaceResultList(List<ReplaceResult> replaceResultList) {
		this.replaceResultList = replaceResultList;
	}


	public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public boolean isReplaced() {
        return replaced;
    }

    public void setReplaced(boolean replaced) {
        this.replaced = replaced;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getEtc() {
        return etc;
    }

    public void setEtc(String etc) {
        this.etc = etc;
    }

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
    public String toString() {
        // The text field is left out of the string, so printing a result does not dump the whole
        // document text.
        return "\nFileResult [file=" + file + ", valid=" + valid + ", check=" + check + ", checkCount=" + checkCount + ", checkResultList=" + checkResultList + ", replaced=" + replaced + ", replacedCount=" + replacedCount + ", replaceResultList=" + replaceResultList + ", copyFilePath=" + copyFilePath + ", etc=" + etc + "]";
    }

}
