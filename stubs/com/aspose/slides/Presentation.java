/*
 * Stand-in for com.aspose.slides.Presentation as kpic uses it (PptDocument): a .ppt or .pptx
 * presentation, handed on to Apache POI (SlideShowFactory: HSLF for .ppt, XSLF for .pptx).
 */
package com.aspose.slides;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.poi.sl.usermodel.SlideShow;
import org.apache.poi.sl.usermodel.SlideShowFactory;

public class Presentation {

	final SlideShow<?, ?> show;

	/** 스트림으로 읽으므로 원본 파일은 바뀌지 않는다. */
	public Presentation(String path) throws IOException {
		try (InputStream in = new FileInputStream(path)) {
			show = SlideShowFactory.create(in);
		}
	}

	/** 바뀐 내용을 담아 읽은 형식 그대로 쓴다; format 코드는 쓰지 않는다. */
	public void save(OutputStream out, int format) throws IOException {
		show.write(out);
	}

	public void dispose() throws IOException {
		show.close();
	}
}
