/*
 * Holds one run of decoded text at a character offset, together with the PDF string it came from
 * and the fonts used to encode it. setUnicode turns text back into the string's bytes with the
 * fragment's font, falling back to newfont. If newfont was needed, it asks the replacer to swap
 * the page font for the stored text state. compareTo orders fragments by position, so a TreeSet
 * can locate a fragment with a bare key built by the one-argument constructor.
 */
package kpic.document.pdf.pdfbox.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import kpic.document.pdf.pdfbox.FontReplace;

import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.graphics.state.PDTextState;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 *   Pdfbox TextFagment
 * </pre>
 */
public class TextFragment implements Comparable<TextFragment>{
	
	protected static Logger log = LoggerFactory.getLogger(TextFragment.class);
	
	/**
	 * Offset of the fragment's first character within the whole text; -1 until a position is
	 * given.
	 */
	protected int position = -1;
	protected COSString cosstring;
	protected String unicode;
	protected PDFont font;
	protected PDFont newfont;
	protected FontReplace replacer;
	protected PDTextState textState;
	
	public TextFragment(int pos,COSString cosstring,String unicode,PDFont font,PDFont newfont,FontReplace pdfTextReplacer,PDTextState textstate){
		this.position= pos;
		this.cosstring = cosstring;
		this.unicode = unicode;
		this.font = font;
		this.newfont =  newfont;
		this.replacer =  pdfTextReplacer;
		this.textState =  textstate;
	}
	
	/**
	 * Builds a lookup key only: text, string and fonts stay null, so calling size() on it would
	 * throw a NullPointerException.
	 */
	public TextFragment(int pos){
		this.position= pos;
	}
	/**
	 * Counts decoded characters, not encoded bytes.
	 */
	public int size(){
		return unicode.length();
	}
	public COSString getCosstring() {
		return cosstring;
	}
	public void setCosstring(COSString cosstring) {
		this.cosstring = cosstring;
	}
	public String getUnicode() {
		return unicode;
	}
	/**
	 * Each character tries four encodings in order: itself in font, "?" in font, itself in
	 * newfont, then "?" in newfont. A character that fails all four adds no bytes.
	 */
	public void setUnicode(String string) throws IOException {
		boolean isFontRepaced = false;
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StringBuffer sb = new StringBuffer();
		for (int offset = 0; offset < string.length(); offset++) {
			String character = string.substring(offset, offset + 1);
			try {
				byte[] value = font.encode(character);
				out.write(value);
			} catch (Exception ex) {
				try {
					byte[] value = font.encode("?");
					out.write(value);
				} catch (Exception e1) {
					try {
						byte[] value = newfont.encode(character);
						out.write(value);
						// Any character that needed newfont makes the page font get replaced
						// below.
						isFontRepaced = true;
					} catch (Exception e2) {
						try {
							byte[] value = newfont.encode("?");
							out.write(value);
							isFontRepaced = true;
						} catch (Exception e3) {
							log.error("[No font repl] {} - {} {}",newfont.getName(), "?",e3 );
						}
					}
				}
			} finally {
				// The original character is kept whichever encoding succeeded, so unicode keeps
				// the requested text even where "?" bytes were written.
				sb.append(character);
			}
		}
		cosstring.setValue(out.toByteArray());
		unicode = sb.toString();
		// Runs once per call, after the new bytes are stored, and only if some character fell back
		// to newfont.
		if(isFontRepaced)
		replacer.replacepagefont(textState);
	}
	/**
	 * remap unicode
	 * @throws IOException
	 */
	public void remapUnicode() throws IOException{
			// Feeds the current text back through setUnicode, so the string's bytes are rebuilt
			// from it.
			setUnicode(unicode);
	}
	
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	@Override
	public int compareTo(TextFragment o) {
		// A fragment covers positions from position up to its last character, position plus its
		// length minus one; a bare lookup key has no text and covers only its own position.
		int bound = unicode!=null?position+unicode.length()-1:position;		
		// For example, a fragment at 5 holding "abc" covers 5 to 7: against key 8 it gives -1,
		// against key 3 it gives 1, and against key 6 it gives 0.
		if(  bound < o.position) return -1;
		if(  o.position < position) return 1;
		return 0;
	}
}
