// Stand-in for com.aspose.cells.Cells as kpic uses it (ExcelDocument). Hands the work on to Apache
// POI rows and cells, with POI's DataFormatter and FormulaEvaluator for the displayed values.
package com.aspose.cells;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class Cells {

    private final Sheet sheet;

    Cells(Sheet sheet) {
        this.sheet = sheet;
    }

    /** 값이 있는 셀만, 행 순서대로. */
    public Iterator<Cell> iterator() {
        DataFormatter formatter = new DataFormatter();
        FormulaEvaluator evaluator =
                sheet.getWorkbook().getCreationHelper().createFormulaEvaluator();
        List<Cell> cells = new ArrayList<>();
        for (Row row : sheet) {
            for (org.apache.poi.ss.usermodel.Cell cell : row) {
                if (cell.getCellTypeEnum() != CellType.BLANK) {
                    cells.add(new Cell(cell, formatter, evaluator));
                }
            }
        }
        return cells.iterator();
    }
}
