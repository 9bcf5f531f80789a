// Stand-in for com.aspose.cells.Worksheet as kpic uses it (ExcelDocument). Hands the work on to an
// Apache POI sheet.
package com.aspose.cells;

import org.apache.poi.ss.usermodel.Sheet;

public class Worksheet {

    private final Sheet sheet;

    Worksheet(Sheet sheet) {
        this.sheet = sheet;
    }

    public Cells getCells() {
        return new Cells(sheet);
    }
}
