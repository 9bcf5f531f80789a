// Stand-in for com.aspose.cells.Cell as kpic uses it (ExcelDocument). Hands the work on to an
// Apache POI cell and POI's DataFormatter.
package com.aspose.cells;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;

public class Cell {

    private final org.apache.poi.ss.usermodel.Cell cell;

    private final DataFormatter formatter;

    private final FormulaEvaluator evaluator;

    Cell(org.apache.poi.ss.usermodel.Cell cell, DataFormatter formatter,
            FormulaEvaluator evaluator) {
        this.cell = cell;
        this.formatter = formatter;
        this.evaluator = evaluator;
    }

    /** 화면에 보이는 값: 숫자와 날짜는 셀 서식대로, 수식은 그 결과. */
    public String getStringValue() {
        return formatter.formatCellValue(cell, evaluator);
    }

    /** The cell becomes a text cell holding the value; a formula is dropped with its old type. */
    public void setValue(Object value) {
        // Always stores text, unlike Aspose.Cells, which keeps a number's type.
        cell.setCellType(CellType.BLANK);
        cell.setCellValue(String.valueOf(value));
    }
}
