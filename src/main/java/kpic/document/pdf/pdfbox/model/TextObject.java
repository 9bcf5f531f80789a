/*
 * Presents position-ordered fragments as one CharSequence, so text split across fragments can be
 * matched as a whole. charAt and replace find the fragment at an index with floor and a bare key.
 * replace writes a character back through that fragment's setUnicode, which re-encodes its bytes.
 * length and subSequence walk the fragments in order.
 */
package kpic.document.pdf.pdfbox.model;

import java.io.IOException;
import java.io.Serializable;
import java.util.TreeSet;

import org.apache.pdfbox.util.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 *   Pdf Text Object
 * </pre>
 */
public class TextObject implements Serializable, CharSequence {
	
	protected static Logger log = LoggerFactory.getLogger(TextObject.class);
	
	private static final long serialVersionUID = 3958730489355474930L;
	
	/**
	 * A fragment that compares equal to one already held is not added by the set.
	 */
	private TreeSet<TextFragment> list = new TreeSet<TextFragment>();
	
	public TextObject() {
	}
	public void addPart(TextFragment tp) {
		list.add(tp);
	}
	/* 
	 * @see java.lang.CharSequence#length()
	 */
	@Override
	public int length() {
		int size = 0;
		for (TextFragment part : list) {
			size += part.size();
		}
		return size;
	}
	/* 
	 * @see java.lang.CharSequence#charAt(int)
	 */
	@Override
	public char charAt(int index) {
		// Compared from the key's side, floor yields the fragment with the greatest start at or
		// below index. For example, with "ab" at 0 and "cd" at 2, index 3 finds the fragment at 2,
		// offset 1, which is 'd'.
		TextFragment command = new TextFragment(index);
		TextFragment target = list.floor(command);
		if (target != null) {
			int posfragement = index - target.getPosition();
			if (posfragement >= target.getUnicode().length()) {
				// An index beyond the found fragment's end falls between fragments.
				throw new IllegalArgumentException("TreeSet Error");

			}
			return target.getUnicode().charAt(posfragement);
		}
		// Char 0 is returned when the set is empty or index precedes the first fragment.
		return ((char) 0);
	}
	/* 
	 * @see java.lang.CharSequence#subSequence(int, int)
	 */
	@Override
	public CharSequence subSequence(int start, int end) {
		StringBuffer sub = new StringBuffer();
		// Offsets come from summed lengths starting at zero, not from getPosition. For example,
		// start 1 and end 3 over "ab" and "cd" give "bc".
		int pos = 0;
		for (TextFragment part : list) {
			for (int i = 0; i < part.getUnicode().length(); i++) {
				int abs = i + pos;
				if (abs >= end) {
					break;
				}
				if (start <= abs && abs < end) {
					sub.append(part.getUnicode().charAt(i));
				}
			}
			pos += (part.getUnicode().length());
		}
		return sub.toString();
	}
	
	/**
	 * Finds the fragment as charAt does, changes one character, and re-encodes the whole fragment;
	 * hex of the bytes before and after goes to the debug log.
	 */
	public void replace(int index, char character) throws IOException {
		TextFragment command = new TextFragment(index);
		TextFragment target = list.floor(command);

		String orgunicode = target.getUnicode();
		// A fragment with no string, such as a space fragment, logs empty hex.
		String orgcosstring = "";
		if(target.getCosstring()!=null)
		orgcosstring = Hex.getString(target.getCosstring().getBytes());
		
		StringBuilder temp = new StringBuilder(target.getUnicode());
		int posfragment = index - target.getPosition();
		temp.setCharAt(posfragment, character);
		target.setUnicode(temp.toString());

		String cosstring = "";
		if(target.getCosstring()!=null)
		cosstring = Hex.getString(target.getCosstring().getBytes());
		
		log.debug("[Replace] index:{} s:{} pos:{} [{}]({}) -> [{}]({}) ",index,character,target.getPosition(),orgunicode,orgcosstring,target.getUnicode(),cosstring);
	}
	
	public TreeSet<TextFragment> getList() {
		return list;
	}
	public void setList(TreeSet<TextFragment> list) {
		this.list = list;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Fragment count on the first line, then the joined text.
		sb.append(list.size());
		sb.append("\n");
		for (TextFragment tp : list) {
			sb.append(tp.getUnicode());
		}
		return sb.toString();
	}
}
