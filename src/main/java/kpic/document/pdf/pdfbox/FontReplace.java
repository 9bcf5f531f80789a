package kpic.document.pdf.pdfbox;

import java.io.IOException;

import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.graphics.state.PDTextState;

/**
 * Operators included are
 * ShowText
 * ShowTextStrings
 * All parameters from ShowText arguments are
 * all accessable in this interface.
 *
 */
public interface FontReplace
{
	/**
	 * Called only after a fragment had to fall back to the replacement font, so the page can
	 * switch the font for that text state.
	 */
	public void replacepagefont(PDTextState textState);
	public void showText(Operator op,COSString string) throws IOException ;
	public void showTextStrings(Operator op,COSArray array) throws IOException ;
}
