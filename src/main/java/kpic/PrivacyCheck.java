package kpic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import kpic.document.KpDocument;
import kpic.document.KpDocumentFactory;
import kpic.document.hwpv5.Hwp5Document;
import kpic.model.CheckPattern;
import kpic.model.CheckResult;
import kpic.model.FileList;
import kpic.model.FileResult;
import kpic.model.PatternMatcher;
import kpic.model.ReplaceResult;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrivacyCheck {

    protected static Logger log = LoggerFactory.getLogger(PrivacyCheck.class);

    String copyDirectory = null;
    String prefix = null;
    String surfix = null;
    boolean delete = false;

    /**
     * constructor.
     *
     * @param copyDir    복사 디렉토리
     * @param pfix       파일명 prefix
     * @param sfix       파일명 surfix
     * @param del        개체정보가 있는 원본 파일 삭제 여부
     */
    public PrivacyCheck(String copyDir, String pfix, String sfix, boolean del) {
        copyDirectory = copyDir;
        prefix = pfix;
        surfix = sfix;
        delete = del;
    }

    /**
     * 문서에 대한 필터링 존재 유무만을 검사하는 메소드. List 형태.
     *
     * @param filelist   검사대상 파일 목록
     * @param recursive  하위 디렉토리 포함 여부
     * @return 검사 결과 파일 목록
     * @throws IOException ioe.
     */
    public List<FileResult> check(List<String> filelist, boolean recursive) throws IOException {
        return check(filelist, recursive, null);
    }

    /**
     * 문서에 대한 필터링 존재 유무만을 검사하는 메소드. List 형태.
     *
     * @param filelist   검사대상 파일 목록
     * @param recursive  하위 디렉토리 포함 여부
     * @param pm         patternmatcher
     * @return 검사 결과 파일 목록
     * @throws IOException ioe.
     */
    public List<FileResult> check(List<String> filelist, boolean recursive, PatternMatcher pm)
            throws IOException {

        FileList list = new FileList();
        for (String filename : filelist) { list.addFile(filename, recursive); }

        return checkList(list, pm);
    }

    /**
     * 문서에 대한 필터링 존재 유무만를 검사하는 메소드. String 형태.
     *
     * @param filename  검사대상 파일명
     * @param recursive 하위 디렉토리 포함 여부
     * @return 검사 결과 파일 목록
     * @throws IOException ioe.
     */
    public List<FileResult> check(String filename, boolean recursive) throws IOException {
        return check(filename, recursive, null);
    }

    /**
     * 문서에 대한 필터링 존재 유무만를 검사하는 메소드. String 형태.
     *
     * @param filename  검사대상 파일명
     * @param recursive 하위 디렉토리 포함 여부
     * @param pm        patternmatcher
     * @return 검사 결과 파일 목록
     * @throws IOException ioe.
     */
    public List<FileResult> check(String filename, boolean recursive, PatternMatcher pm)
            throws IOException {

        FileList list = new FileList();
        list.addFile(filename, recursive);
        return checkList(list, pm);
    }

    public List<FileResult> checkList(FileList list, PatternMatcher pm)
            throws IOException {

        // When no matcher is passed, a new one is loaded for every call.
        if (pm == null) {
            pm = new PatternMatcher();
            pm.load();
        }

        // One failing file does not stop the loop; the error is recorded on that file's result.
        for (FileResult fileresult : list.getFileResults()) {
            try {
                KpDocument doc =
                        KpDocumentFactory.getKpDocment(fileresult.getFile().getAbsolutePath());
                // 지원하지 않는 확장자는 replaceList 처럼 건너뛴다
                if (doc == null) {
                    continue;
                }

                doc.readDocument(fileresult.getFile());

                // The valid flag is set before matching. If a later step throws, the catch resets
                // it to false and records the message.
                fileresult.setValid(true);

                ArrayList<CheckResult> result = doc.match(pm);

                fileresult.setCheck(true);
                fileresult.setCheckResultList(result);
                fileresult.setCheckCount(result.size());

                doc.close();
            } catch (Exception ex) {
                log.error("[Error]", ex);
                fileresult.setValid(false);
                fileresult.setEtc(ex.getMessage());
            }
        }
        // The list includes failed files, with valid false and the exception message in etc.
        return list.getFileResults();
    }

    /**
     * 문서에 대한 필터링 작업을 수행하는 메소드. list 형태.
     *
     * @param filelist  필터링 대상 파일 목록
     * @param recursive 하위 디렉토리 포함 여부
     * @return 필터링 유무
     * @throws java.io.IOException ioe.
     */
    public boolean replace(List<String> filelist, boolean recursive) throws IOException {
        return replace(filelist, recursive, null);
    }

    /**
     * 문서에 대한 필터링 작업을 수행하는 메소드. list 형태.
     *
     * @param filelist  필터링 대상 파일 목록
     * @param recursive 하위 디렉토리 포함 여부
     * @param pm        patternmatcher
     * @return 필터링 유무
     * @throws java.io.IOException ioe
     */
    public boolean replace(List<String> filelist, boolean recursive, PatternMatcher pm)
            throws IOException {

        // Every path and its subdirectories, when recursive is set, go into one list that shares
        // one matcher.
        FileList list = new FileList();
        for (String filename : filelist) { list.addFile(filename, recursive); }

        if (pm == null) {
            pm = new PatternMatcher();
            pm.load();
        }

        return replaceList(list, pm);
    }

    /**
     * 문서에 대한 필터링 작업을 수행하는 메소드. String 형태.
     *
     * @param filename  필터링 대상 파일명
     * @param recursive 하위 디렉토리 포함 여부
     * @return 필터링 유무
     * @throws java.io.IOException ioe
     */
    public boolean replace(String filename, boolean recursive) throws IOException {

        return replace(filename, recursive, null);
    }

    /**
     * 문서에 대한 필터링 작업을 수행하는 메소드. String 형태.
     *
     * @param filename  필터링 대상 파일명
     * @param recursive 하위 디렉토리 포함 여부
     * @param pm        patternmatcher
     * @return 필터링 유무
     * @throws java.io.IOException ioe
     */
    public boolean replace(String filename, boolean recursive, PatternMatcher pm)
            throws IOException {

        FileList list = new FileList();
        list.addFile(filename, recursive);

        if (pm == null) {
            pm = new PatternMatcher();
            pm.load();
        }

        return replaceList(list, pm);
    }

    /**
     * replace method.
     *
     * @param list 원본 파일 목록
     * @param pm   patternmatcher
     * @return 필터링 유무
     * @throws java.io.IOException ioe
     */
    public boolean replaceList(FileList list, PatternMatcher pm)
            throws IOException {

        boolean replaced = false;

        for (FileResult fileresult : list.getFileResults()) {
            try {
                KpDocument doc =
                        KpDocumentFactory.getKpDocment(fileresult.getFile().getAbsolutePath());
                // For an unsupported extension, the entry is left untouched: it is neither marked
                // valid nor invalid.
                if (doc == null) {
                    continue;
                }

                log.debug("[READ] {}", fileresult.getFile().getAbsolutePath());
                doc.readDocument(fileresult.getFile());

                fileresult.setValid(true);

                log.debug("[RPLC] {}", fileresult.getFile().getAbsolutePath());
                boolean isReplaced = doc.replace(pm);
                // This is true once any file in the list had a replacement, while each file keeps
                // its own flag.
                replaced |= isReplaced;

                fileresult.setReplaced(isReplaced);

                // Counts are read from the matcher shared by every file in the list, right after
                // this document's replace.
                List<ReplaceResult> replacelist = makeReplaceResult(pm.getPatternList());

                fileresult.setReplaceResultList(replacelist);
                fileresult.setReplacedCount(pm.getReplacedCnt());

                // Save comes before close, because the document must still hold the replaced
                // content when it is written.
                save(doc, fileresult.getFile(), isReplaced);

                doc.close();

                // The source file is deleted only after save and close returned without throwing
                // for this file.
                if (delete) { FileUtils.forceDelete(fileresult.getFile()); }
            } catch (Exception ex) {
                log.error("[Error] {} ", fileresult.getFile().getName(), ex);
                fileresult.setValid(false);
                fileresult.setEtc(ex.getMessage());
            }
        }
        return replaced;
    }

    /**
     * Merges the pattern counts by type code. The first pattern seen for a code becomes the
     * entry's representative, and later ones only add their counts. The output order follows the
     * HashMap and is not fixed.
     */
    private List<ReplaceResult> makeReplaceResult(List<CheckPattern> patternList) {
        HashMap<Integer, ReplaceResult> resultlist = new HashMap<>();

        for (CheckPattern pattern : patternList) {
            if (!resultlist.containsKey(pattern.getTypeCd())) {
                ReplaceResult result = new ReplaceResult(
                        pattern,
                        pattern.getCheckCnt(),
                        pattern.getReplaceCnt()
                );

                resultlist.put(pattern.getTypeCd(), result);
            } else {
                resultlist.get(pattern.getTypeCd()).addReplaceCnt(pattern.getReplaceCnt());
                resultlist.get(pattern.getTypeCd()).addCheckCnt(pattern.getCheckCnt());
            }
        }
        return new ArrayList<>(resultlist.values());
    }

    /**
     * Writes the result into copyDirectory under the prefixed and suffixed name. Any failure in
     * here is logged through java.util.logging and rethrown, so replaceList marks the file invalid
     * and does not delete its source.
     */
    private void save(KpDocument doc, File srcfile, boolean isReplaced) throws Exception {
        try {

            String filename = srcfile.getName();

            File tempfile = null;

            // An HWP5 document is first written to a temporary "_1" file and then read back. The
            // final output is written from that reloaded document. With copyDirectory "out",
            // prefix "p_", surfix "_s" and "a.hwp", the temporary file is out/p_a_s_1.hwp and the
            // result is out/p_a_s.hwp.
            if (doc instanceof Hwp5Document) {

                String tempfilename = copyDirectory + File.separator + prefix
                        + FilenameUtils.getBaseName(filename)
                        + surfix + "_1" + '.' + FilenameUtils.getExtension(filename);

                tempfile = new File(tempfilename);

                doc.write(new FileOutputStream(tempfile));

                doc = KpDocumentFactory.getKpDocment(tempfilename);
                doc.readDocument(new File(tempfilename));

            }

            String copyfilename = copyDirectory + File.separator + getReplaceFilename(filename);
            File newfile = new File(copyfilename);

            // An unchanged document is copied byte for byte instead of being re-encoded.
            if (isReplaced) {

                doc.write(new FileOutputStream(newfile));
                log.debug("[SAVE] {} -> {} ", filename, copyfilename);
            } else {

                FileUtils.copyFile(srcfile, newfile);
                log.debug("[COPY] {} -> {} ", filename, copyfilename);
            }

            // The temporary file is deleted only after the final write. If an exception happens
            // earlier, it stays in copyDirectory. The reloaded document is closed first.
            if (tempfile != null) { doc.close(); FileUtils.forceDelete(tempfile); }
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(PrivacyCheck.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }

    }

    /**
     * For "report.xlsx" with prefix "x_" and surfix "_y" this gives "x_report_y.xlsx". A null
     * prefix or surfix is appended as the text "null", and a name without an extension ends in
     * '.'.
     */
    public String getReplaceFilename(String filename) {

        return prefix + FilenameUtils.getBaseName(filename)
                + surfix + '.' +  FilenameUtils.getExtension(filename);
    }

    public List<FileResult> getText(String filename, boolean recursive) throws IOException {
        FileList list = new FileList();
        list.addFile(filename, recursive);

        return getTextList(list);
    }

    public List<FileResult> getTextList(FileList list) throws IOException {
        // Documents here are read for their text only and are never written.
        for (FileResult fileresult : list.getFileResults()) {
            try {
                KpDocument doc = KpDocumentFactory
                        .getKpDocment(fileresult.getFile().getAbsolutePath());
                if (doc == null) {
                    continue;
                }

                doc.readDocument(fileresult.getFile());

                fileresult.setValid(true);
                fileresult.setText(doc.getText());

                doc.close();

            } catch (Exception ex) {
                log.error("[Error]", ex);
                fileresult.setValid(false);
                fileresult.setEtc(ex.getMessage());
            }
        }
        return list.getFileResults();
    }
}
