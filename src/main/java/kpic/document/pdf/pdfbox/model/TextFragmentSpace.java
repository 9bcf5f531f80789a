/*
 * A one-space fragment with no string or fonts behind it; setUnicode only stores text.
 */
package kpic.document.pdf.pdfbox.model;

import java.io.IOException;

/**
 * <pre>
 *   Pdfbox TextFagment
 * </pre>
 */
public class TextFragmentSpace extends TextFragment{
	
	public TextFragmentSpace(int pos){
		super(pos);
		this.unicode = " ";
	}
	
	@Override
	public void setUnicode(String string) throws IOException {
		this.unicode = string;
	}
	
}
