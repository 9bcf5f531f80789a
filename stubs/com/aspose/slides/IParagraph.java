/*
 * Stand-in for com.aspose.slides.IParagraph as kpic uses it (PptDocument): one paragraph, handed
 * on to Apache POI (org.apache.poi.sl.usermodel.TextParagraph). A class here, since kpic only uses
 * it as a type.
 */
package com.aspose.slides;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hslf.usermodel.HSLFTextShape;
import org.apache.poi.sl.usermodel.TextParagraph;
import org.apache.poi.sl.usermodel.TextRun;

public class IParagraph {

	private final TextParagraph<?, ?, ?> para;

	IParagraph(TextParagraph<?, ?, ?> para) {
		this.para = para;
	}

	/** 문단의 런(run)들 */
	public List<IPortion> getPortions() {
		List<IPortion> portions = new ArrayList<>();
		for (TextRun r : para.getTextRuns()) {
			portions.add(new IPortion(r));
		}
		return portions;
	}

	public String getText() {
		StringBuilder sb = new StringBuilder();
		for (IPortion p : getPortions()) {
			sb.append(p.getText());
		}
		return sb.toString();
	}

	/**
	 * 문단 전체 텍스트를 바꾼다: 첫 런이 모두 갖고, 나머지 런은 비운다. 줄바꿈만 담은 런(.pptx 의
	 * 줄바꿈, 바꿀 수 없다)은 그대로 두고, 줄마다 그 줄의 첫 런이 그 줄의 텍스트를 갖는다.
	 */
	public void setText(String text) {
		List<? extends TextRun> runs = para.getTextRuns();
		int breaks = 0;
		for (TextRun r : runs) {
			if ("\n".equals(r.getRawText())) {
				breaks++;
			}
		}
		String[] lines = text.split("\n", breaks + 1);
		int line = 0;
		boolean lineStart = true;
		for (TextRun r : runs) {
			if ("\n".equals(r.getRawText())) {
				line++;
				lineStart = true;
			} else {
				r.setText(lineStart ? lines[line] : "");
				lineStart = false;
			}
		}
		// .ppt: 그룹과 표 안의 도형은 저장할 때 레코드에서 새로 읽히므로, 바뀐 텍스트를 지금 레코드에
		// 써 둔다 (POI 가 저장할 때 슬라이드 위 도형에 부르는 storeText, protected 라서 reflection).
		if (para.getParentShape() instanceof HSLFTextShape) {
			try {
				Method store = HSLFTextShape.class.getDeclaredMethod("storeText");
				store.setAccessible(true);
				store.invoke(para.getParentShape());
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
