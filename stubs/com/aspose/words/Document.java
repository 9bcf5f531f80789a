// Stand-in for com.aspose.words.Document as kpic uses it (WordDocument): reads, gives the text of,
// edits and saves .docx files through Apache POI XWPF and .doc files through Apache POI HWPF.
package com.aspose.words;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.poifs.filesystem.FileMagic;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

public class Document {

    /** .doc (OLE2) 일 때 */
    private HWPFDocument doc;
    /** .docx 일 때 */
    private XWPFDocument docx;
    /** .docx 의 문단: 본문 순서대로, 표 셀 안의 문단 포함 */
    private final List<XWPFParagraph> paragraphs = new ArrayList<>();

    /**
     * 파일 내용(OLE2 여부)으로 형식을 정해 스트림에서 읽는다. 원본 파일은 바뀌지 않는다.
     */
    public Document(String path) throws IOException {
        try (InputStream in = FileMagic.prepareToCheckMagic(new FileInputStream(path))) {
            if (FileMagic.valueOf(in) == FileMagic.OLE2) {
                doc = new HWPFDocument(in);
            } else {
                docx = new XWPFDocument(in);
                collect(docx.getBodyElements());
            }
        }
    }

    private void collect(List<IBodyElement> elements) {
        for (IBodyElement element : elements) {
            if (element instanceof XWPFParagraph) {
                paragraphs.add((XWPFParagraph) element);
            } else if (element instanceof XWPFTable) {
                for (XWPFTableRow row : ((XWPFTable) element).getRows()) {
                    for (XWPFTableCell cell : row.getTableCells()) {
                        collect(cell.getBodyElements());
                    }
                }
            }
        }
    }

    public Range getRange() {
        return new Range(this);
    }

    /**
     * 문단마다 한 줄인 텍스트. format (kpic 은 70: 일반 텍스트) 은 쓰지 않는다.
     */
    public String toString(int format) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < paragraphCount(); i++) {
            sb.append(paragraphText(i)).append('\n');
        }
        return sb.toString();
    }

    /**
     * 읽은 형식 그대로 쓴다. format (kpic 은 20) 은 쓰지 않는다.
     */
    public void save(OutputStream out, int format) throws IOException {
        if (doc != null) {
            doc.write(out);
        } else {
            docx.write(out);
        }
    }

    int paragraphCount() {
        return doc != null ? doc.getRange().numParagraphs() : paragraphs.size();
    }

    /**
     * .doc 은 문단 끝 표시(\r, 셀 끝 \u0007)를 뺀 문단 텍스트, .docx 는 문단 안 모든 run 의 텍스트 조각을 이은 것.
     */
    String paragraphText(int i) {
        if (doc != null) {
            String text = doc.getRange().getParagraph(i).text();
            int n = text.length();

            return n > 0 && "\r\u0007".indexOf(text.charAt(n - 1)) >= 0 ? text.substring(0, n - 1) : text;
        }
        StringBuilder sb = new StringBuilder();

        for (XWPFRun run : paragraphs.get(i).getRuns()) {
            for (int pos = 0; pos < run.getCTR().sizeOfTArray(); pos++) {
                sb.append(run.getText(pos));
            }
        }
        return sb.toString();
    }

    /**
     * i 번째 문단 텍스트의 [start, end) 를 replacement 로 바꾼다. 검출이 여러 run 에 걸치면 같은 자리의 글자는
     * 그 run 에 두고 (서식 유지), 남는 글자는 마지막 run 에 붙인다.
     */
    void replace(int i, int start, int end, String replacement) {
        if (doc != null) {
            // 뒤 run 부터 바꿔 앞 run 의 위치가 그대로 남게 한다. 바뀐 문서에서 문단과 run 을 다시 얻는다.
            for (int k = doc.getRange().getParagraph(i).numCharacterRuns() - 1; k >= 0; k--) {
                Paragraph p = doc.getRange().getParagraph(i);
                CharacterRun run = p.getCharacterRun(k);
                int a = run.getStartOffset() - p.getStartOffset(), b = run.getEndOffset() - p.getStartOffset();

                if (a < end && b > start) {
                    int x = Math.max(a, start), y = Math.min(b, end);

                    run.replaceText(run.text().substring(x - a, y - a), part(replacement, start, end, x, y, b), x - a);
                }
            }
            return;
        }
        int a = 0; // 텍스트 조각의 시작 위치

        for (XWPFRun run : paragraphs.get(i).getRuns()) {
            for (int pos = 0; pos < run.getCTR().sizeOfTArray(); pos++) {
                String text = run.getText(pos);
                int b = a + text.length();

                if (a < end && b > start) {
                    int x = Math.max(a, start), y = Math.min(b, end);

                    run.setText(text.substring(0, x - a) + part(replacement, start, end, x, y, b) + text.substring(y - a), pos);
                }
                a = b;
            }
        }
    }

    /**
     * 검출 [start, end) 중 run 에 든 [x, y) 자리에 들어갈 replacement 의 부분 (b: run 끝 위치).
     */
    private static String part(String replacement, int start, int end, int x, int y, int b) {
        int n = replacement.length();

        return replacement.substring(Math.min(x - start, n), b >= end ? n : Math.min(y - start, n));
    }
}
