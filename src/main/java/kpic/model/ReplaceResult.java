/*
 * Pairs one CheckPattern with a detection count and a replacement count; the add methods grow the
 * counts in place, so values from several calls accumulate, e.g. addReplaceCnt(2) after a count of
 * 3 gives 5.
 */
package kpic.model;

public class ReplaceResult {

	private CheckPattern pattern = null;
	private int checkCnt = 0;
	private int replaceCnt = 0;

	public ReplaceResult(CheckPattern pattern, int checkCnt, int replaceCnt) {
		super();

		// The pattern is stored by reference, not copied.
		this.pattern = pattern;

		this.checkCnt = checkCnt;
		this.replaceCnt = replaceCnt;
	}

	public CheckPattern getPattern() {
		return pattern;
	}

	public void setPattern(CheckPattern pattern) {
		this.pattern = pattern;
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

	public void addReplaceCnt(int replaceCnt2) {
		this.replaceCnt += replaceCnt2;
	}

	@Override
	public String toString() {
		return "ReplaceResult [pattern=" + pattern + ", checkCnt=" + checkCnt + ", replaceCnt=" + replaceCnt + "]";
	}

	public void addCheckCnt(int checkCnt2) {
		this.checkCnt += checkCnt2;
	}

}
