/*
 * Picks the KpDocument class for a path from its lower-cased extension and returns it empty.
 * Callers then call readDocument on it before they match, replace, write or close it. A name with
 * no extension matches no branch and gets null.
 */
package kpic.document;

import java.io.File;

import kpic.document.excel.ExcelDocument;
import kpic.document.hwpv3.Hwp3Document;
import kpic.document.hwpv5.Hwp5Document;
import kpic.document.pdf.PdfDocument;
import kpic.document.ppt.PptDocument;
import kpic.document.text.TextDocument;
import kpic.document.word.WordDocument;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public class KpDocumentFactory {

    /**
     * 문서 정보를 읽어 KpDcument 객체를 가져오는 메소드.
     *
     * @param filename 파일명
     * @return KpDocument 객체
     * @throws Exception 예외
     */
    public static KpDocument getKpDocment(String filename) throws Exception {

        // Lower-casing makes the match case-insensitive: "Report.HWP" and "report.hwp" both take
        // the hwp branch.
        String ext = FilenameUtils.getExtension(filename).toLowerCase();
        if (StringUtils.equals("hwp", ext)) {
            Hwp3Document hwp3doc = new Hwp3Document();
            // Only .hwp is probed by content, because one extension covers two formats.
            // Hwp3Document inspects the file itself, and any file it rejects is given to
            // Hwp5Document without a further check.
            if (hwp3doc.isValidFileType(new File(filename))) {
                return hwp3doc;
            }
            return new Hwp5Document();
        } else if (StringUtils.equals("docx", ext) || StringUtils.equals("doc", ext)) {
            return new WordDocument();
        } else if (StringUtils.equals("xls", ext) || StringUtils.equals("xlsx", ext)) {
            return new ExcelDocument();
        } else if (StringUtils.equals("pptx", ext) || StringUtils.equals("ppt", ext)) {
            return new PptDocument();
        } else if (StringUtils.equals("pdf", ext)) {
            return new PdfDocument();
        } else if (StringUtils.equals("txt", ext)
                || StringUtils.equals("csv", ext)
                || StringUtils.equals("sql", ext)
                || StringUtils.equals("c", ext)
                || StringUtils.equals("cpp", ext)
                || StringUtils.equals("h", ext)
                || StringUtils.equals("hpp", ext)
                || StringUtils.equals("java", ext)
                || StringUtils.equals("jsp", ext)
                || StringUtils.equals("xml", ext)
                || StringUtils.equals("js", ext)
                || StringUtils.equals("css", ext)) {
            return new TextDocument();
        }
        // Returns null for any extension not listed here. Callers must handle this; checkList,
        // replaceList and getTextList skip such files.
        return null;
    }
}
