package kpic.document;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;

import kpic.model.CheckResult;
import kpic.model.PatternMatcher;

/**
 * A loaded document of one file format. Call readDocument first. match and replace work on the
 * loaded content, write saves it, and close releases it.
 */
public interface KpDocument {

    /**
     * @param file to read
     * @throws Exception on error
     */
    void readDocument(File file) throws Exception;

    /**
     * @return text
     * @throws Exception on error
     */
    String getText() throws Exception;

    /**
     * @throws Exception on error
     */
    void close() throws Exception;

    /**
     * docment save method.
     *
     * @param out stream
     * @throws Exception on error
     */
    void write(OutputStream out) throws Exception;

    /**
     * pattern new check method.
     *
     * @param matcher patternmatcher
     * @return checkresult
     */
    ArrayList<CheckResult> match(PatternMatcher matcher);

    /**
     * pattern new replace method.
     *
     * @param pm patternmatcher.
     * @return boolean
     * @throws Exception on error
     */
    boolean replace(PatternMatcher pm) throws Exception;

}
