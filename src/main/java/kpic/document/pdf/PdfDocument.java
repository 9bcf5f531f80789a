/*
 * Wraps one PDF file behind KpDocument, using an Aspose Document for text extraction, matching and
 * in-place masking, with PDFBox as a secondary reader. The file is kept alongside the loaded doc.
 * getText and replace close doc and reload it from that file, so earlier in-memory edits are
 * dropped, and only write() saves replace's edits to a stream. match and replace run only when
 * isTextPdf finds extractable text in the first pages. A static initializer installs the library
 * license and loads a Korean font when the class loads.
 */
package kpic.document.pdf;

import com.aspose.pdf.Color;
import com.aspose.pdf.Document;
import com.aspose.pdf.Font;
import com.aspose.pdf.FontRepository;
import com.aspose.pdf.License;
import com.aspose.pdf.MemoryCleaner;
import com.aspose.pdf.Page;
import com.aspose.pdf.Position;
import com.aspose.pdf.TextAbsorber;
import com.aspose.pdf.TextBuilder;
import com.aspose.pdf.TextExtractionOptions;
import com.aspose.pdf.TextFragment;
import com.aspose.pdf.TextFragmentAbsorber;
import com.aspose.pdf.TextFragmentCollection;
import com.aspose.pdf.TextParagraph;
import com.aspose.pdf.TextSearchOptions;
import com.aspose.pdf.devices.TextDevice;
import com.aspose.pdf.facades.PdfExtractor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import kpic.document.KpDocument;
import kpic.document.pdf.pdfbox.PDFTextMatcher;
import kpic.model.CheckPattern;
import kpic.model.CheckResult;
import kpic.model.PatternMatcher;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PdfDocument implements KpDocument{
	protected static Logger log = LoggerFactory.getLogger(PdfDocument.class);
	/**
	 * Loaded once at class load, and reassigned in replace() for each replaced fragment.
	 */
	private static Font font;
	
	static {
		
		// Set aspose license 
		License license = new License();
		// Any failure, such as a missing resource or a rejected license, is only logged; the class
		// still loads, and font may stay null.
		try {
			ClassLoader classLoader = PdfDocument.class.getClassLoader();
			InputStream file = classLoader.getResourceAsStream("Aspose.Total.Java.lic");
			license.setLicense(file);

			InputStream ttfPath = classLoader.getResourceAsStream("font/MALGUN.TTF");		
			font = FontRepository.openFont(ttfPath, 0);
		} catch (Exception e) {
			log.error(e.toString());
		}
	}
	
	/**
	 * Null until readDocument and again after close(); match() and write() use it without
	 * reloading.
	 */
	private Document doc = null;	// aspose
	/**
	 * Kept so getText, getTextPdfBox, isTextPdf, match1 and replace can reopen the document from
	 * disk.
	 */
	private File file = null;
	
	@Override
	public void readDocument(File file) throws Exception {
		this.file = file;
		this.doc = new Document(file.getAbsolutePath());
	}

	@Override
	public String getText() throws IOException {
		// Closes the loaded document and reloads from the file, so unsaved changes held in doc are
		// dropped before extraction.
		close();
		this.doc = new Document(this.file.getAbsolutePath());
		
		TextExtractionOptions option = new TextExtractionOptions(1);    
		TextAbsorber textAbsorber = new TextAbsorber(option);
	    this.doc.getPages().accept(textAbsorber);

	    String extractedText = textAbsorber.getText(); 
	    MemoryCleaner.clear();
		
		return extractedText;
	}
	
	public String getTextPdfBox() {
		// Reads through PDFBox independently of doc, across pages 1 to the last; an IOException is
		// logged and yields an empty string.
		try (PDDocument cosDoc = PDDocument.load(this.file)) {
			PDFTextMatcher pdfStripper = new PDFTextMatcher();
			pdfStripper.setStartPage(1);
			pdfStripper.setEndPage(cosDoc.getNumberOfPages());

			return pdfStripper.getText(cosDoc);
		} catch (IOException e) {
			log.error("", e);
		}
		return "";
	}
	
	public void printText() {
		log.debug("        ");
		log.debug("        ");		
		log.debug("// ASPOSE //////////////////////////////////////////////////////////////////");
		try {
			// getText closes and reloads doc, so printing also discards unsaved edits.
			log.debug(this.getText());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		log.debug("        ");
		log.debug("        ");		
	}
	
	/**
	 * Returns true when at least one byte of text comes out of pages 1–5, whatever images exist;
	 * an image-only scan returns false. The four branches reduce to containsText, and any
	 * exception also yields false.
	 */
	public boolean isTextPdf() throws IOException {
		boolean blnValid=true;
		PdfExtractor extractor = null;
		try {
			ByteArrayOutputStream ms = new ByteArrayOutputStream();
			extractor = new PdfExtractor();
			extractor.bindPdf(file.getAbsolutePath());
			extractor.setStartPage(1);
			extractor.setEndPage(5);
			extractor.extractText();
			boolean containsText = false;
			boolean containsImage = false;

			extractor.getText(ms);

			if (ms.size() >= 1)
				containsText = true;

			// Image presence is checked only after text extraction, on the same bound extractor.
			extractor.extractImage();

			if (extractor.hasNextImage())
				containsImage = true;

			if (containsText == true && containsImage == false)
				blnValid = true;
			else if (containsText == false && containsImage == true)
				blnValid = false;
			else if (containsText == true && containsImage == true)
				blnValid = true;
			else if (containsText == false && containsImage == false)
				blnValid = false;

		} catch (Exception ex) {
			log.error(ex.getMessage());
			blnValid=false;
		}finally {
			extractor.dispose();
		}
		return blnValid;
	}
	
	@Override
	public void write(OutputStream out) throws IOException {
		// out is closed even when save fails, so the caller cannot reuse it.
		try {
			this.doc.save(out);
		} finally {
			out.close();
		}
	}
	
	public ArrayList<CheckResult> match1(PatternMatcher matcher) {
		ArrayList<CheckResult> checkresult = new ArrayList<CheckResult>();
		
		// Uses PDFBox on the file, not doc; the list stays empty when the file is not text-based
		// or fails to load.
		try (PDDocument pdfdoc = PDDocument.load(file)) {
			PDFTextMatcher pdfmatcher = new PDFTextMatcher();
			
			if (pdfmatcher.isTextPdf(pdfdoc)) {
				checkresult = pdfmatcher.match(pdfdoc, matcher);
			}
		} catch (IOException e1) {
			log.error("PDF Error",e1);
			e1.printStackTrace();
		}
		
		return checkresult;
	}
	
	@Override
	public ArrayList<CheckResult> match(PatternMatcher matcher) {
		ArrayList<CheckResult> checkresult = new ArrayList<CheckResult>();

		try {
			if (isTextPdf()) {
				
				int pagenum = 0;
				for (Page page : this.doc.getPages()) {
					pagenum += 1;
					log.debug("[PAGE] {}",pagenum);

					for (CheckPattern pattern : matcher.getPatternList()) {
						
						if (pattern.isCheck() == true) {
							
							// The pattern is used as given here, whereas replace() searches with
							// the blank-replaced form.
							TextFragmentAbsorber textFragmentAbsorber =
								new TextFragmentAbsorber(pattern.getPattern());
								
							textFragmentAbsorber.setTextSearchOptions(new TextSearchOptions(true));
								
							page.accept(textFragmentAbsorber);
							
							for (TextFragment textFragment : textFragmentAbsorber.getTextFragments()) {
								
								String replaceWord = pattern.mask(textFragment.getText());
								
								CheckResult found = new CheckResult(pattern,
										textFragment.getText(), 
										replaceWord,
										(int) textFragment.getPosition().getXIndent(),
										(int) textFragment.getPosition().getYIndent());
								
								found.setPage(pagenum);
								checkresult.add(found);
							}
						}
					}
				}
			}
		} catch (IOException e) {
			log.error("Error", e);
		}

		return checkresult;
	}
	
	/**
	 * Extracts each page to plain text and applies each enabled pattern's own matcher to that
	 * string, tagging every hit with the 1-based page number.
	 */
	public ArrayList<CheckResult> match2(PatternMatcher matcher) {
		ArrayList<CheckResult> checkresult = new ArrayList<CheckResult>();

		try {
			if (isTextPdf()) {
				
				int pagenum = 0;
				for (Page page : this.doc.getPages()) {
					pagenum += 1;
					log.debug("[PAGE] {}",pagenum);

					// Fresh buffer per page so results only carry this page's text
					ByteArrayOutputStream buff = new ByteArrayOutputStream();
					TextDevice textDevice = new TextDevice();
					TextExtractionOptions textExtOptions = new TextExtractionOptions(1);
					textDevice.setExtractionOptions(textExtOptions);
					
					textDevice.process(page, buff);
					
					for (CheckPattern pattern : matcher.getPatternList()) {
						if (pattern.isCheck() == true) {
							
							// ByteArrayOutputStream.toString decodes with the platform default
							// charset.
							log.debug(buff.toString());
							
							ArrayList<CheckResult> result;
							result = pattern.match(buff.toString());
							// A null or empty result from pattern.match is skipped.
							if(result != null && result.size()>0) {
								for(CheckResult check : result) {
									check.setPage(pagenum);
								}
								checkresult.addAll(result);
							}
						}
					}
				}
			}

		} catch (IOException e) {
			log.error("Error", e);
			e.printStackTrace();
		}

		return checkresult;
	}
	
	@Override
	public boolean replace(PatternMatcher matcher) throws IOException {
		// PDF 를 다시 읽어들인다 (읽어 둔 문서는 닫는다)
		close();
		// Reloads from the file, so doc starts without edits from any earlier replace.
		this.doc = new Document(this.file.getAbsolutePath());
		boolean replaced = false;
		
		if (isTextPdf()) {
			for (CheckPattern pattern : matcher.getPatternList()) {
				if (pattern.isCheck() == true) {

					log.debug("[PDF] {}p, {}",pattern.getPage(), pattern.getPattern());
					
					TextFragmentAbsorber textFragmentAbsorber = new TextFragmentAbsorber(
							pattern.getPatternBlankReplaced());
					textFragmentAbsorber.setTextSearchOptions(new TextSearchOptions(true));
					textFragmentAbsorber.getTextSearchOptions().setRegularExpressionUsed(true);
					// Accept the absorber for every page
					this.doc.getPages().accept(textFragmentAbsorber);
					// Get the extracted text fragment
					TextFragmentCollection textFragmentCollection = textFragmentAbsorber.getTextFragments();
					
					for (TextFragment textFragment : textFragmentCollection) {

						boolean licensed = true;
						
						if (licensed) {
							// Change text
							String replaceWord="";
							
							try {
								// The mask is computed from the fragment's matched text, not from
								// the pattern.
								replaceWord = pattern.mask(textFragment.getText());
								
								// 폰트 로딩
								ClassLoader classLoader = PdfDocument.class.getClassLoader();						
								// The font is reopened from the resource for every fragment; if
								// openFont yields null, the fragment keeps its current font.
								InputStream ttfPath = classLoader.getResourceAsStream("font/MALGUN.TTF");		

								font = FontRepository.openFont(ttfPath, 0);
								if(font != null) {
									textFragment.getTextState().setFont(font);	
								}
								
								textFragment.setText(replaceWord);
								
								// Counted once per fragment, so the count equals the number of
								// fragments changed.
								pattern.increaseReplaceCnt();
								replaced = true;
							}
							catch(Exception ex) {
								
								log.error("[PDF] Error in Replace {} ", ex);
								
								// Fallback path: the fragment is blanked and the replaced text is
								// drawn as a new paragraph on the same page. Here getPattern() is
								// applied as a Java regex, unlike the blank-replaced form used for
								// the search. If mask itself threw, replaceWord is still empty, so
								// matches are replaced with nothing.
								String updatedText = textFragment.getText().replaceAll(pattern.getPattern(), replaceWord);
								
								TextFragment updatedFragment = new TextFragment(updatedText);							
								textFragment.setText("");
														
								TextParagraph par = new TextParagraph();
								par.appendLine(updatedFragment);
								// Placed at the fragment's lower-left x, with y raised by the font
								// size and lowered by the paragraph height.
								par.setPosition(new Position(textFragment.getRectangle().getLLX(), textFragment.getRectangle().getLLY() + textFragment.getTextState().getFontSize() - par.getRectangle().getHeight()));
								
								TextBuilder textBuilder = new TextBuilder(textFragment.getPage());
								textBuilder.appendParagraph(par);
								
								pattern.increaseReplaceCnt();
								replaced = true;
							}
						}else {
							textFragment.getTextState().setBackgroundColor(Color.getSkyBlue());
						}
					}
				}
			}
		}
		// True when any fragment changed; the edits live only in doc until write() saves them.
		return replaced;
	}
	
	
	public Document getDoc() {
		return doc;
	}

	@Override
	public void close() throws IOException {
		// Safe to call repeatedly, since doc is null-checked and then cleared.
		if(this.doc != null) {
			this.doc.close();
		}
		this.doc = null;
	}


}
