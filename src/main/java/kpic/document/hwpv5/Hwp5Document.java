/*
 * Opens an HWP 5 file as an OLE2 compound file through Apache POI, working on a temporary copy,
 * and sorts the root entries into fields by name. FileHeader is read first because its flags steer
 * the rest: compressed is passed to every Section, and viewtext picks whether text, match, replace
 * and write use the ViewText sections or the BodyText sections. readDocument must run before the
 * other methods, which rely on header and the section lists it fills. write pushes edited sections
 * back into the file system and saves it, and close releases it and removes the copy.
 */
package kpic.document.hwpv5;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import javax.crypto.NoSuchPaddingException;

import kpic.document.KpDocument;
import kpic.model.CheckResult;
import kpic.model.PatternMatcher;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hpsf.MarkUnsupportedException;
import org.apache.poi.hpsf.NoPropertySetStreamException;
import org.apache.poi.poifs.filesystem.DirectoryNode;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentNode;
import org.apache.poi.poifs.filesystem.Entry;
import org.apache.poi.poifs.filesystem.NPOIFSFileSystem;
import org.apache.poi.poifs.filesystem.NotOLE2FileException;
import org.apache.poi.util.TempFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Hwp5Document implements KpDocument {
	protected static Logger log = LoggerFactory.getLogger(Hwp5Document.class);

	/**
	 * Entries(Stream)
	 */
	NPOIFSFileSystem npoifs = null;
	// npoifs 가 연 임시 사본, close 에서 지운다
	File tempFile = null;

	// Root
	FileHeader header = null;
	DirectoryNode ViewText = null;
	/**
	 * Both lists hold sections in the order the directory iterator returned them; only
	 * viewSections is later sorted, by write.
	 */
	ArrayList<Section> viewSections = new ArrayList<Section>();
	DirectoryNode BodyText = null;
	ArrayList<Section> bodySections = new ArrayList<Section>();

	// DirectoryNode
	DirectoryNode DocOptions = null;
	DirectoryNode Scripts = null;
	DirectoryNode BinData = null;
	DirectoryNode XMLTemplate = null;
	DirectoryNode DocHistory = null;

	// DocumentNode
	DocumentNode HwpSummaryInformation = null;
	DocumentNode PrvImage = null;
	DocumentNode DocInfo = null;
	DocumentNode PrvText = null;

	@Override
	public void readDocument(File hwpFile) throws Exception {
		log.debug("[START] {}", hwpFile.getName());

		try {
			// Works on a temporary copy opened read-write, so the source file is never changed.
			// The copy is removed by close, or when the JVM exits.
			copyTempFile(hwpFile);
			DirectoryNode root = npoifs.getRoot();

			// Without a FileHeader entry nothing is parsed and no error is raised, which leaves
			// header null for later calls.
			if (root.getEntry("FileHeader") != null) {
				Entry head = root.getEntry("FileHeader");
				header = new FileHeader(head);

				// Every root entry must carry one of the names below, and any other name throws
				// IllegalArgumentException and stops reading. A known name on the wrong node type
				// fails its cast with ClassCastException.
				Iterator<Entry> itr = root.getEntries();
				while (itr.hasNext()) {
					Entry entry = itr.next();
					log.debug("Name {} Di: {} Do:{}", entry.getName(),
							entry.isDirectoryEntry(), entry.isDocumentEntry());
					// FileHeader was already parsed before the loop, so a ViewText or BodyText
					// entry met first still finds header.compressed.
					if (StringUtils.equals("FileHeader", entry.getName())) {
					}
					else if (StringUtils.equals("DocInfo", entry.getName())) {
						DocInfo = (DocumentNode) entry;
					} else if (StringUtils.equals("ViewText", entry.getName())) {
						ViewText = (DirectoryNode) entry;
						loadSection(ViewText, true);
					} else if (StringUtils.equals("BodyText", entry.getName())) {
						BodyText = (DirectoryNode) entry;
						loadSection(BodyText, false);
					} else if (StringUtils.equals("\005HwpSummaryInformation",
							entry.getName())) {
						HwpSummaryInformation = (DocumentNode) entry;
					} else if (StringUtils.equals("BinData", entry.getName())) {
						BinData = (DirectoryNode) entry;
					} else if (StringUtils.equals("PrvText", entry.getName())) {
						PrvText = (DocumentNode) entry;
					} else if (StringUtils.equals("PrvImage", entry.getName())) {
						PrvImage = (DocumentNode) entry;
					} else if (StringUtils.equals("DocOptions", 
							entry.getName())) {
						DocOptions = (DirectoryNode) entry;
					} else if (StringUtils.equals("Scripts", entry.getName())) {
						Scripts = (DirectoryNode) entry;
					} else if (StringUtils.equals("XMLTemplate", entry.getName())) {
						XMLTemplate = (DirectoryNode) entry;
					} else if (StringUtils.equals("DocHistory", 
							entry.getName())) {
						DocHistory = (DirectoryNode) entry;
					} else {
						log.error("Unknown Entry Name {} Di: {} Do:{}",
				                entry.getName(), entry.isDirectoryEntry(),
				                entry.isDocumentEntry());
						throw new IllegalArgumentException("Unknown Entry "
							                                  + entry.getName());
					}
				}
				log.debug("parsing done");
			}
		} catch (NotOLE2FileException ex) {
			throw new IOException("Not an HWP 5 document: " + hwpFile.getName(), ex);
		}
	}

	private void copyTempFile(File srcfile) throws IOException,
	MarkUnsupportedException, UnsupportedEncodingException,
	NoPropertySetStreamException {
		// The source name is used as the suffix, so the copy keeps its extension.
		File dstfile = TempFile.createTempFile("HwpDocument", srcfile.getName());
		dstfile.deleteOnExit();
		// tempFile is set before copying, so close can still delete the copy if the copy or the
		// file system open fails.
		tempFile = dstfile;
		FileUtils.copyFile(srcfile, dstfile);
		npoifs = new NPOIFSFileSystem(dstfile, false);
	}

	private void loadSection(DirectoryNode bodyText, boolean readonly)
		throws IOException, NoSuchAlgorithmException, NoSuchPaddingException,
		InvalidKeyException {
		Iterator<Entry> iterator = bodyText.getEntries();
		while(iterator.hasNext()) {
			Entry entry = iterator.next();
			// Only document entries whose names start with Section are kept; anything else is
			// logged and skipped without failing the load.
			if (!entry.getName().startsWith("Section")
					|| !(entry instanceof DocumentEntry)) {
				log.warn("알수없는 Entry '{}'({})", entry.getName(), entry);
				continue;
			}
			// ViewText sections are read and written back encrypted (readonly), BodyText sections plain.
			Section section = new Section((DocumentEntry)entry,
					header.compressed, readonly);
			// readonly also routes the section to the view or body list, and the viewtext flag
			// later chooses between them.
			if (readonly) {
				viewSections.add(section);
			} else {
				bodySections.add(section);
			}
		}
	}

	/**
	 * Concatenates section text in list order from whichever list header.viewtext selects; the
	 * other list is ignored even when loaded.
	 */
	@Override
	public String getText() throws IOException {
		StringBuilder text = new StringBuilder();
		if (header.viewtext) {
			for (Section section : viewSections) {
				text.append(section.getText());
			}
		} else {
			for (Section section : bodySections) {
				text.append(section.getText());
			}
		}
		return text.toString();
	}

	/**
	 * Hands pattern and value unchanged to each section of the selected list.
	 */
	public void replaceText(String pattern, String value) throws IOException {
		if (header.viewtext) {
			for (Section section : viewSections) {
				section.replaceText(pattern, value);
			}
		} else {
			for (Section section : bodySections) {
				section.replaceText(pattern, value);
			}
		}
	 }

	/**
	 * Results keep section order, and within each section the order that section returns.
	 */
	@Override
	public ArrayList<CheckResult> match(PatternMatcher matcher) {
		ArrayList<CheckResult> result = new ArrayList<>();
		if (header.viewtext) {
			for (Section section : viewSections) {
				ArrayList<CheckResult> checkresult = section.match(matcher);
				if (checkresult.size() > 0) {
					result.addAll(checkresult);
				}
			}
		} else {
			for (Section section : bodySections) {
				ArrayList<CheckResult> checkresult = section.match(matcher);
				if (checkresult.size() > 0) {
					result.addAll(checkresult);
				}
			}
		}
		return result;
	 }

	/**
	 *  전체 변환
	 */
	@Override
	public boolean replace(PatternMatcher matcher) throws IOException{
		// |= keeps evaluating section.replace for each section, so all are edited even after one
		// reports a change.
		boolean replaced = false;
		if (header.viewtext) {
			for (Section section : viewSections) {
				replaced |= section.replace(matcher);
			}
		} else {
			for (Section section : bodySections) {
				log.debug("[SECTION] ({}) {} ", section.getRecords().size(), section.getName());
				replaced |= section.replace(matcher);
			}
		}
		return replaced;
	}

	/**
	 *  Writes the sections back and saves the file system to the stream, which is then closed.
	 */
	@Override
	public void write(OutputStream out) throws IOException {
		if (header.viewtext) {
			// View sections are written in String.compareTo name order, so Section10 comes before
			// Section2; body sections keep load order.
			Collections.sort(viewSections, new NameAscCompare());
			for (Section section : viewSections) {
				section.write();
			}
		} else {
			for (Section section : bodySections) {
				log.debug("[SECTION] ({}) {} ", section.getRecords().size(), section.getName());
				section.write();
			}
		}
		// Saves the whole file system, including the sections just written, and then closes out,
		// so the caller must not use the stream afterwards.
		npoifs.writeFilesystem(out);
		out.flush();
		out.close();
		out = null;
		System.gc();
	}

	static class NameAscCompare implements Comparator<Section> {
		@Override
		public int compare(Section object1, Section object2) {
			return object1.getName().compareTo(object2.getName());
		} 
	}

	@Override
	public void close() throws IOException {
		// This check covers a close before readDocument, and deleteQuietly likewise accepts a null
		// tempFile and ignores failures.
		if (npoifs != null) {
			npoifs.close();
		}
		FileUtils.deleteQuietly(tempFile);
	}
}
