/*
 * Wraps an Aspose Slides presentation as a KpDocument. readDocument loads it; getText and match
 * flatten all text frames into one string, with a line per paragraph. replace rewrites text one
 * paragraph at a time, write saves, and close disposes. The license is loaded from the classpath
 * once, when the class is initialized.
 */
package kpic.document.ppt;

import com.aspose.slides.IParagraph;
import com.aspose.slides.IPortion;
import com.aspose.slides.ITextFrame;
import com.aspose.slides.License;
import com.aspose.slides.Presentation;
import com.aspose.slides.SlideUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import kpic.document.KpDocument;
import kpic.model.CheckResult;
import kpic.model.PatternMatcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PptDocument implements KpDocument{

	protected static Logger log = LoggerFactory.getLogger(PptDocument.class);

	static{
		License license = new License();
		try {
			ClassLoader classLoader = PptDocument.class.getClassLoader();
			InputStream file = classLoader.getResourceAsStream("Aspose.Total.Java.lic");

			license.setLicense(file);
		} catch (Exception e) {
			// A missing or rejected license is only logged, and the class still loads.
			log.error( e.toString());
		}
	}


	
	/**
	 * Null until readDocument; the other methods other than close need it loaded.
	 */
	private Presentation doc = null;

	@Override
	public void readDocument(File file) throws Exception {
		doc = new Presentation(file.getPath());
	}

	@Override
	public String getText() throws IOException {
		StringBuilder sb = new StringBuilder();
		
ITextFrame[] textFramesPPTX = SlideUtil.getAllTextFrames(doc, true);
for (int i = 0; i < textFramesPPTX.length; i++) {
	for (IParagraph para : textFramesPPTX[i].getParagraphs()){
		for (IPortion port : para.getPortions())
		{
			sb.append(port.getText());
		}
		// 문단마다 줄을 바꾼다: replace 는 문단마다 찾으므로 이웃한 문단의 글자를 잇지 않는다
		sb.append("\n");
	}
}

		
		return sb.toString();
	}

	

	@Override
	public void write(OutputStream out) throws IOException {
		try{
			// The caller's stream is closed after saving, even when save throws.
			doc.save(out,3);
		}finally{
			out.close();
		}
	}

	@Override
	public ArrayList<CheckResult> match(PatternMatcher matcher) {
		try {
			// Returns null if building the text fails.
			return matcher.match(getText());
		} catch (IOException e) {
			log.error("Error", e);
		}

		return null;
	}

	/* 
	 * @see kpic.document.KpDocument#replace(kpic.model.PatternMatcher)
	 */
	@Override
	public boolean replace(PatternMatcher pm) throws IOException {
		boolean replaced = false;
		ITextFrame[] textFramesPPTX = SlideUtil.getAllTextFrames(doc, true);
		for (int i = 0; i < textFramesPPTX.length; i++) {
			for (IParagraph para : textFramesPPTX[i].getParagraphs()){
				// Each paragraph is matched separately, so no pattern can span two paragraphs; a
				// changed paragraph is written back whole with setText.
				StringBuilder frag = new StringBuilder(para.getText());
				boolean isReplace = pm.replace(frag);
				if(isReplace){
					para.setText(frag.toString());
				}
				// True once any paragraph changed.
				replaced = replaced | isReplace;
			}
		}
		return replaced;
	}

	@Override
	public void close() throws IOException {
		// Nothing is disposed when no presentation was read.
		if(doc != null)
		doc.dispose();
	}
}
