/*
 * Collects FileResult entries for the paths it is given: a plain file is added as is, and a
 * directory contributes its files with the listed office extensions, optionally including
 * subdirectories. Entries are not deduplicated, so adding a path twice yields two entries.
 */
package kpic.model;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;

public class FileList {
    private ArrayList<FileResult> fileResults = new ArrayList<FileResult>();

    public void clear() {
        this.fileResults = new ArrayList<FileResult>();
    }

    public void addFiles(List<String> filelist, boolean recursive) {
        for (String filename : filelist) {
            addFile(filename, recursive);
        }
    }

    public boolean addFile(String filename, boolean recursive) {
        File file = new File(filename);

        // 파일이 존재하지 않을 때
        if (!file.exists()) {
            return false;
        }

        if (file.isDirectory()) {

            String[] extensions = {"hwp", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx"};

            // Suffixes are compared ignoring case, so report.DOCX matches docx; a null directory
            // filter makes listFiles search only the top directory.
            IOFileFilter filter = new SuffixFileFilter(extensions,IOCase.INSENSITIVE);
            // 하위 디렉토리 필터가 null 이면 하위 디렉토리는 검색하지 않는다.
            IOFileFilter dirfilter = recursive ? DirectoryFileFilter.DIRECTORY : null;

            Collection<File> filelist = FileUtils.listFiles(file, filter, dirfilter);

            for(File item: filelist){
                fileResults.add(new FileResult(item));
            }

        } else {
            fileResults.add(new FileResult(file));
        }

        // True means the path existed, even when a directory added nothing.
        return true;
    }

    public ArrayList<FileResult> getFileResults() {
        return fileResults;
    }

    public FileList getFileList(String filepath){

        FileList result = new FileList();

        for(FileResult item : fileResults){
            // Matches on the bare file name, exactly and case-sensitively, so a full path passed
            // here finds nothing; the new list shares the same FileResult objects.
            if(item.getFile().getName().equals(filepath)){
                result.getFileResults().add(item);
            }
        }

        return result;

    }
}
