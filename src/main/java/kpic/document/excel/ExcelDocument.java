/*
 * Wraps an Aspose.Cells workbook so spreadsheets can be searched and masked like other documents.
 * readDocument loads the workbook into a field that getText, replace, write and close all use, so
 * it must run first. close disposes the workbook and sets the field back to null. getText and
 * replace walk the same order, sheet by sheet and then through each sheet's cells, using each
 * cell's string value. match runs the pattern matcher over the joined text from getText, while
 * replace edits cells one at a time.
 */
package kpic.document.excel;

import com.aspose.cells.Cell;
import com.aspose.cells.Cells;
import com.aspose.cells.License;
import com.aspose.cells.Workbook;
import com.aspose.cells.Worksheet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import kpic.document.KpDocument;
import kpic.model.CheckResult;
import kpic.model.PatternMatcher;

import org.apache.poi.hssf.usermodel.HSSFDataFormatter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExcelDocument implements KpDocument {

    protected static Logger log = LoggerFactory.getLogger(ExcelDocument.class);

    private Workbook workbook = null;

    private HSSFDataFormatter formatter;
    
    static {
        // 라이선스 등록
        License license = new License();
        // The license is applied once, when the class loads, from a classpath resource. Any
        // failure is only logged, so loading the class never fails here.
        try {
        	ClassLoader classLoader = ExcelDocument.class.getClassLoader();
          	InputStream file = classLoader.getResourceAsStream("Aspose.Total.Java.lic");
            license.setLicense(file);
        } catch (Exception e) {
            log.error(e.toString());
        }
    }

    /* (non-Javadoc)
     * @see kpic.document.KpDocument#readDocument(java.io.File)
     */
    @Override
    public void readDocument(File file) throws Exception {
        // Loading by path also gives the workbook the file name that write later reads to choose
        // the save format.
        workbook = new Workbook(file.getPath());
    }

    /* (non-Javadoc)
     * @see kpic.document.KpDocument#getText()
     */
    @Override
    public String getText() throws IOException {

        System.out.println("================================================");
        System.out.println("system build test message.....");
        System.out.println("================================================");

        // A space follows each cell's value and a newline follows each sheet, so neighbouring
        // values never run together for the matcher. For example, cells "A" and "B" on one sheet
        // give "A B \n".
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<Worksheet> sheetiterator = workbook.getWorksheets().iterator();
        Worksheet sheet;

        while (sheetiterator.hasNext()) {
            sheet = sheetiterator.next();

            Cells cells = sheet.getCells();
            Iterator<Cell> iterator = cells.iterator();

            Cell cell;
            while (iterator.hasNext()) {
                cell = iterator.next();
                stringBuilder.append(cell.getStringValue());
                stringBuilder.append(" ");
            }
            stringBuilder.append("\n");
        }

        return stringBuilder.toString();
    }

    /* (non-Javadoc)
     * @see kpic.document.KpDocument#write(java.io.OutputStream)
     */
    @Override
    public void write(OutputStream out) throws Exception {

        try {
            // the save format code is chosen by the original file extension
            String strFileName = workbook.getFileName();
            // The extension is taken after the last dot of the loaded file name, in any case. 5 is
            // the Excel 97-2003 binary format, 6 is xlsx.
            String strExt = strFileName.substring(strFileName.lastIndexOf('.') + 1);
            if (strExt.equalsIgnoreCase("xls")) {
                workbook.save(out, 5);
            } else {
                workbook.save(out, 6);
            }
        } finally {
            // The stream is closed here even when saving fails, so a caller such as save passes
            // ownership of the stream it opened.
            out.close();
        }
    }

    /* (non-Javadoc)
     * @see kpic.document.KpDocument#match(kpic.model.PatternMatcher)
     */
    @Override
    public ArrayList<CheckResult> match(PatternMatcher pm) {
        // If getText throws IOException, the error is logged and null is returned instead of a
        // list.
        try {
            return pm.match(getText());
        } catch (IOException e) {
            log.error("Error", e);
        }
        return null;
    }

    /* (non-Javadoc)
     * @see kpic.document.KpDocument#replace(kpic.model.PatternMatcher)
     */
    @Override
    public boolean replace(PatternMatcher pm) throws IOException {
        boolean replaced = false;

        StringBuilder frag;

        Iterator<Worksheet> sheetiterator = workbook.getWorksheets().iterator(); // 시트 불러오기
        Worksheet sheet;

        while (sheetiterator.hasNext()) { // 시트 끝까지 반복
            sheet = sheetiterator.next(); // 시트 읽기

            Cells cells = sheet.getCells();
            Iterator<Cell> iterator = cells.iterator();

            Cell cell;
            while (iterator.hasNext()) {
                cell = iterator.next();

                // Each cell is matched on its own, so a pattern spread over two cells is not
                // replaced here, although getText's joined text can contain it.
                frag = new StringBuilder(cell.getStringValue());

                boolean isReplace = pm.replace(frag);
                // Only changed cells are written back, and as string values. Untouched cells keep
                // their original value and type.
                if (isReplace) {
                    cell.setValue(frag.toString());
                }

                // The result is true if at least one cell in any sheet changed. save uses it to
                // choose between writing the workbook and copying the source file.
                replaced |= isReplace;

            }

        }

        return replaced;
    }

    /* (non-Javadoc)
     * @see kpic.document.KpDocument#close()
     */
    @Override
    public void close() throws IOException {
        // Setting the field to null after disposing lets close be called again without disposing
        // twice.
        if (workbook != null) {
            workbook.dispose();
        }
        workbook = null;
    }

}
