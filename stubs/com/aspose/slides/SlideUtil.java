/*
 * Stand-in for com.aspose.slides.SlideUtil as kpic uses it (PptDocument): collects text frames
 * through Apache POI's common slide API (org.apache.poi.sl.usermodel).
 */
package com.aspose.slides;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.poi.sl.usermodel.GroupShape;
import org.apache.poi.sl.usermodel.Shape;
import org.apache.poi.sl.usermodel.ShapeContainer;
import org.apache.poi.sl.usermodel.Sheet;
import org.apache.poi.sl.usermodel.TableCell;
import org.apache.poi.sl.usermodel.TableShape;
import org.apache.poi.sl.usermodel.TextShape;

public class SlideUtil {

	/**
	 * 모든 슬라이드의 텍스트 프레임 (그룹 안의 도형, 표 셀 포함). withMasters 가 true 이면 마스터와
	 * 레이아웃 슬라이드의 것도 포함한다.
	 */
	public static ITextFrame[] getAllTextFrames(Presentation pres, boolean withMasters) {
		Set<Sheet<?, ?>> sheets = new LinkedHashSet<>(pres.show.getSlides());
		if (withMasters) {
			sheets.addAll(pres.show.getSlideMasters());
			// 슬라이드가 쓰는 레이아웃(과 그 마스터)
			for (Sheet<?, ?> s : new ArrayList<>(sheets)) {
				Sheet<?, ?> m = s.getMasterSheet();
				while (m != null && sheets.add(m)) {
					m = m.getMasterSheet();
				}
			}
		}
		List<ITextFrame> frames = new ArrayList<>();
		for (Sheet<?, ?> s : sheets) {
			collect(s, frames);
		}
		return frames.toArray(new ITextFrame[0]);
	}

	private static void collect(ShapeContainer<?, ?> shapes, List<ITextFrame> frames) {
		for (Shape<?, ?> shape : shapes) {
			if (shape instanceof TextShape) {
				frames.add(new ITextFrame((TextShape<?, ?>) shape));
			} else if (shape instanceof TableShape) { // .ppt 의 표는 그룹이기도 하므로 그룹보다 먼저
				TableShape<?, ?> table = (TableShape<?, ?>) shape;
				for (int r = 0; r < table.getNumberOfRows(); r++) {
					for (int c = 0; c < table.getNumberOfColumns(); c++) {
						TableCell<?, ?> cell = table.getCell(r, c);
						if (cell != null) { // 병합된 셀
							frames.add(new ITextFrame(cell));
						}
					}
				}
			} else if (shape instanceof GroupShape) {
				collect((GroupShape<?, ?>) shape, frames);
			}
		}
	}
}
