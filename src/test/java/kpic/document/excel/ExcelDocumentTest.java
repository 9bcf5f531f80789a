/*
 * Builds a small workbook in each Excel format and runs it through PrivacyCheck. The test expects
 * one finding on each of two sheets, a masked copy whose numeric cell keeps its type and value,
 * and text read back from the untouched source.
 */
package kpic.document.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;

import kpic.PrivacyCheck;
import kpic.model.FileResult;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class ExcelDocumentTest {

    // 두 시트의 문자열 셀에 개인정보, 옆에 숫자 셀: 검사, 마스킹, 텍스트 추출
    @ParameterizedTest
    @ValueSource(strings = {"xlsx", "xls", "XLS"})
    void checksMasksAndReads(String ext, @TempDir Path dir) throws Exception {
        File src = dir.resolve("t." + ext).toFile();
        try (Workbook wb = ext.equalsIgnoreCase("xls") ? new HSSFWorkbook() : new XSSFWorkbook();
                OutputStream out = new FileOutputStream(src)) {
            Row row = wb.createSheet("A").createRow(0);
            row.createCell(0).setCellValue("주민 900101-1234567");
            row.createCell(1).setCellValue(1234.5);
            wb.createSheet("B").createRow(0).createCell(0).setCellValue("hong@test.com");
            wb.write(out);
        }
        PrivacyCheck pc = new PrivacyCheck(dir.toString(), "p_", "_s", false);

        FileResult checked = pc.check(src.getPath(), false).get(0);
        assertTrue(checked.isValid());
        // Two findings: the resident number on sheet A and the mail address on sheet B. The number
        // 1234.5 is not one of them.
        assertEquals(2, checked.getCheckCount());

        assertTrue(pc.replace(src.getPath(), false));
        // The copy keeps the source extension as written, upper or lower case: p_ plus t plus _s
        // plus ext.
        try (Workbook wb = WorkbookFactory.create(dir.resolve("p_t_s." + ext).toFile())) {
            Sheet a = wb.getSheetAt(0);
            assertEquals("주민 ******-*******", a.getRow(0).getCell(0).getStringCellValue());
            // Masking changes only string cells; the numeric cell is written back as a number, not
            // as text.
            assertEquals(CellType.NUMERIC, a.getRow(0).getCell(1).getCellTypeEnum());
            assertEquals(1234.5, a.getRow(0).getCell(1).getNumericCellValue());
            assertEquals("****@****.***", wb.getSheetAt(1).getRow(0).getCell(0).getStringCellValue());
        }

        // 원본은 그대로 남는다
        assertEquals("주민 900101-1234567 1234.5 \nhong@test.com \n",
                pc.getText(src.getPath(), false).get(0).getText());
    }
}
