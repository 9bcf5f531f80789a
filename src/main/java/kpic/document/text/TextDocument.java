/*
 * Holds a whole file as one UTF-8 string. Matching and replacing work on that string, and write
 * emits it as UTF-8 before closing the stream.
 */
package kpic.document.text;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import kpic.document.KpDocument;
import kpic.model.CheckResult;
import kpic.model.PatternMatcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextDocument implements KpDocument {

	protected static Logger log = LoggerFactory.getLogger(TextDocument.class);

	/**
	 * Empty until readDocument, so match or write on an unread document act on empty text.
	 */
	String content = "";
	Charset encoding = StandardCharsets.UTF_8;

	@Override
	public void readDocument(File file) throws Exception {
		byte[] encoded = Files.readAllBytes(Paths.get(file.getAbsolutePath()));
		// Bytes that are not valid UTF-8 decode to replacement characters.
		content =  new String(encoded, encoding);
	}

	@Override
	public String getText() throws IOException {
		return content;
	}

	@Override
	public void write(OutputStream out) throws IOException {
		try{
			out.write(content.getBytes(encoding));
		}finally{
			// Closes the caller's stream, even when writing fails.
			out.close();
		}
	}
	@Override
	public ArrayList<CheckResult> match(PatternMatcher matcher) {
		try {
			return matcher.match(getText());
		} catch (IOException e) {
			log.error("Error", e);
		}
		// Null only on an IOException from getText.
		return null;
	}

	/* 
	 * @see kpic.document.KpDocument#replace(kpic.model.PatternMatcher)
	 */
	@Override
	public boolean replace(PatternMatcher pm) throws IOException {
		// The matcher edits a copy, and content changes only when it reports a replacement.
		StringBuilder sb = new StringBuilder( content);
		boolean isReplace = pm.replace(sb);
		if(isReplace){
			content = sb.toString();
		}
		return isReplace;
	}
	
	@Override
	public void close() throws IOException {
		
	}

}
