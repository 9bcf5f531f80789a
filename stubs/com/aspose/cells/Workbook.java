// Stand-in for com.aspose.cells.Workbook as kpic uses it (ExcelDocument). Hands the work on to
// Apache POI: HSSF for .xls, XSSF for .xlsx (chosen by WorkbookFactory from the content).
package com.aspose.cells;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class Workbook {

    private final String fileName;

    private final org.apache.poi.ss.usermodel.Workbook book;

    /** 스트림으로 읽으므로 원본 파일은 바뀌지 않는다. */
    public Workbook(String fileName) throws Exception {
        this.fileName = fileName;
        try (InputStream in = new FileInputStream(fileName)) {
            book = WorkbookFactory.create(in);
        }
    }

    public String getFileName() {
        return fileName;
    }

    /** 시트 목록 (문서 순서). */
    public List<Worksheet> getWorksheets() {
        List<Worksheet> sheets = new ArrayList<>();
        for (Sheet sheet : book) {
            sheets.add(new Worksheet(sheet));
        }
        return sheets;
    }

    /**
     * Writes in the format the workbook was read in: 5 (Excel 97-2003) or 6 (xlsx); POI converts
     * neither, so another code is refused.
     */
    public void save(OutputStream out, int format) throws IOException {
        // Aspose.Cells converts between formats; this stub throws instead.
        if (format != (book instanceof HSSFWorkbook ? 5 : 6)) {
            throw new IOException("Save format " + format + " is not the format of " + fileName);
        }
        book.write(out);
    }

    public void dispose() throws IOException {
        book.close();
    }
}
