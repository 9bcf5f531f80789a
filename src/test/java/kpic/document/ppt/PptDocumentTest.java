/*
 * Builds a two-slide deck with Apache POI in either PowerPoint format, then runs PrivacyCheck's
 * check, replace and getText on it. The masked copy is found under the source's name with the
 * constructor's prefix and suffix, and its text must equal the source's text with only the two
 * numbers starred.
 */
package kpic.document.ppt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;

import kpic.PrivacyCheck;
import kpic.model.FileResult;

import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.sl.usermodel.SlideShow;
import org.apache.poi.sl.usermodel.TableShape;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * .pptx, .ppt: 두 슬라이드(한 곳은 표 셀)의 개인정보를 검출하고, 마스킹한 사본을 쓰고, 텍스트를 읽는다.
 */
class PptDocumentTest {

	@TempDir
	Path dir;

	@ParameterizedTest
	@ValueSource(strings = {"pptx", "ppt"})
	void checkMaskRead(String ext) throws Exception {
		File src = dir.resolve("deck." + ext).toFile();
		// Both POI slide shows implement SlideShow, so one block writes either format.
		try (SlideShow<?, ?> show = "pptx".equals(ext) ? new XMLSlideShow() : new HSLFSlideShow();
				OutputStream out = new FileOutputStream(src)) {
			show.createSlide().createTextBox().setText("홍길동 900101-1234567");
			TableShape<?, ?> table = show.createSlide().createTable(1, 2);
			// 이웃한 셀의 글자가 이어지면 번호 뒤에 숫자가 붙어 검출되지 않는다
			table.getCell(0, 0).setText("전화 010-1234-5678");
			table.getCell(0, 1).setText("1번");
			show.write(out);
		}
		PrivacyCheck pc = new PrivacyCheck(dir.toString(), "p_", "_s", false);

		FileResult checked = pc.check(src.getPath(), false).get(0);
		assertTrue(checked.isValid(), checked.getEtc());
		// Two findings: the resident number on the first slide and the phone number in the table
		// cell.
		assertEquals(2, checked.getCheckCount());

		assertTrue(pc.replace(src.getPath(), false));
		// The source is read after replace, so it must still hold both numbers unmasked.
		String text = pc.getText(src.getPath(), false).get(0).getText();
		assertTrue(text.contains("홍길동 900101-1234567") && text.contains("전화 010-1234-5678\n1번"), text);
		String masked = pc.getText(dir.resolve("p_deck_s." + ext).toString(), false).get(0).getText();
		// Digits become '*' and hyphens stay, so the rest of the text, including the newline
		// between the cells, must come through unchanged.
		assertEquals(text.replace("900101-1234567", "******-*******").replace("010-1234-5678", "***-****-****"),
				masked);
	}
}
