/*
 * Parses one HWP record from a buffer: a packed header word gives tag id, level and size, and the
 * size decides how many payload bytes are copied into data. Only records with id 67 are treated as
 * paragraph text. For them, getText, match and the replace methods walk the payload as
 * little-endian 16-bit units and cut it into text runs at every code found in the three code
 * tables. Inline and extended codes carry seven further units, which are skipped or copied
 * unchanged, while plain control codes stand alone. The replace methods rebuild data from the
 * runs, and writeTo then emits a header that matches the new length.
 */
package kpic.document.hwpv5;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

import kpic.model.CheckResult;
import kpic.model.PatternMatcher;
import kpic.util.LittelEndianWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataRecord {
	protected static Logger log = LoggerFactory.getLogger(DataRecord.class);

	private static final int HWPTAG_BEGIN = 0x10;
	
	/**
	 * All three code tables must stay sorted ascending because they are searched with
	 * Arrays.binarySearch; a value placed out of order could be missed.
	 */
	private static final int[] HWP_CONTROL_CHARS = {
		0x0000,
		0x000A,
		0x000D,
		0x0018,
		0x0019,
		0x001A,
		0x001B,
		0x001C,
		0x001D,
		0x001E,
		0x001F
	};
	/**
	 * Among the inline codes, only 9 adds anything to getText output, a tab; the others vanish
	 * from extracted text.
	 */
	private static final int[] HWP_INLINE_CHARS = {
		0x0004, 0x0005, 0x0006, 0x0007,
		0x0008, 0x0009, 0x0013, 0x0014
	};
	private static final int[] HWP_EXTENDED_CHARS = {
		0x0001, 0x0002, 0x0003, 0x000B, 0x000C, 0x000E, 0x000F, 0x0010,
		0x0011, 0x0012, 0x0015, 0x0016, 0x0017,
	};

	/**
	 * header. record hdrInfo
	 *   uint  id:10;
	 *   uint  level:10;
	 *   uint  sizeorg:12;
	 *   unsigned int size;
	 */
	int header;
	/**
	 * id and level come from bits 0–9 and 10–19 of the header word, and writeTo reuses them
	 * unchanged.
	 */
	int id;
	int level;
	/**
	 * size is the payload length read at construction; the replace methods do not update it when
	 * they rebuild data, which is why writeTo uses data.length instead.
	 */
	int size;
	int sizeorg;

	/**
	 * Payload bytes after the header; the replace methods swap in a new array whose length may
	 * differ.
	 */
	byte[] data;

	/**
	 * Filled by getText through readParaText; it stays null until then and is rebuilt on each
	 * call.
	 */
	StringBuilder text = null;
	
	/**
	 * Reads one record from the buffer's position, which must already be past the 4-byte header
	 * word, and advances past the optional 32-bit size and the payload. Example: header 0x01400443
	 * gives id 0x43 = 67, level 1 and sizeorg 0x14 = 20, so 20 bytes are read.
	 */
	public DataRecord(ByteBuffer bytes, int header) throws IOException {
		this.header = header;
		id = (header & 1023);
		level = (header >> 10) & 1023;
		sizeorg = (header >> 20) & 4095;
		// a size field of 4095 means the real size follows as a 32-bit value
		if (sizeorg == 4095) {
			// The extended length is read in the buffer's current byte order, which the caller
			// sets.
			this.size = bytes.getInt();
		} else {
			size = sizeorg;
		}
		// A negative size (an extended value of 2^31 or more) or one longer than the bytes left
		// throws before any allocation, so a bad header cannot cause a huge array or a buffer
		// underflow.
		if (size < 0 || size > bytes.remaining()) {
			throw new IOException("Invalid record size " + size);
		}
		data = new byte[size];
		bytes.get(data);
	}

	// inline and extended chars are followed by 7 more 16-bit words
	private void readParaText() throws IOException {
		// Ordinary units are appended as characters, plain control codes become a space, inline
		// code 9 becomes a tab, other inline and extended codes are dropped, and one newline ends
		// the paragraph.
		text = new StringBuilder(1024);
		// charArea + charDesc
		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		while (buffer.hasRemaining()) {
			// getShort is signed, so units from 0x8000 up arrive negative; they never match a code
			// table, and the char cast below restores the original value.
			int ch = buffer.getShort();
			if (Arrays.binarySearch(HWP_INLINE_CHARS, ch) >= 0) {
				if (ch == 9) {
					text.append('\t');
				}
				for (int i=0; i<7; i++) {
					buffer.getShort();
				}
			} else if (Arrays.binarySearch(HWP_EXTENDED_CHARS, ch) >= 0) {
				for (int i=0; i<7; i++) {
					buffer.getShort();
				}
			} else if (Arrays.binarySearch(HWP_CONTROL_CHARS, ch) >= 0) {
				text.append(' ');
			} else {
				text.append((char)ch);
			}
		}
		text.append("\n");
	}

	/**
	 * Returns the paragraph text for id 67 and an empty string for every other record. An odd size
	 * cannot hold whole 16-bit units, so it is rejected before parsing.
	 */
	public String getText() throws IOException {
		// 67: HWPTAG_PARA_TEXT
		if (67 == id) {
			if ((size % 2) != 0) {
				throw new IOException("Invalid block size");
			}
			readParaText();
			return text.toString();
		}
		return "";
	}

	/**
	 * Runs String.replaceAll on each text run between codes, so pattern is a regular expression,
	 * value may use $n group references, and a match never spans a code. Codes and their trailing
	 * units are copied back unchanged, and runs are re-encoded as UTF-16LE, so data can grow or
	 * shrink. Example: run "abc" with pattern "b" and value "xy" goes from 6 to 8 bytes.
	 */
	void replaceText(String pattern, String value) throws IOException {
		if (67 == id) {
			// charArea + charDesc
			ByteBuffer buffer = ByteBuffer.wrap(data);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			ByteArrayOutputStream output = new ByteArrayOutputStream();

			StringBuilder temp = new StringBuilder(size);
			while (buffer.hasRemaining()) {
				int ch = buffer.getShort();
				if (Arrays.binarySearch(HWP_INLINE_CHARS, ch) >= 0) {
					// The run collected so far is flushed before the code is written, keeping text
					// and codes in their original order.
					String str = temp.toString().replaceAll(pattern, value);
					output.write(str.getBytes(Charset.forName("UTF-16LE")));
					temp = new StringBuilder(size);

					LittelEndianWriter.putShort(output, (short) ch);
					for (int i=0; i<7; i++) {
						LittelEndianWriter.putShort(output, buffer.getShort());
					}
				} else if (Arrays.binarySearch(HWP_EXTENDED_CHARS, ch) >= 0) {
					String str = temp.toString().replaceAll(pattern, value);
					output.write(str.getBytes(Charset.forName("UTF-16LE")));
					temp = new StringBuilder(size);

					LittelEndianWriter.putShort(output, (short) ch);
					for (int i=0; i<7; i++) {
						LittelEndianWriter.putShort(output, buffer.getShort());
					}
				} else if (Arrays.binarySearch(HWP_CONTROL_CHARS, ch) >= 0) {
					String str = temp.toString().replaceAll(pattern, value);
					output.write(str.getBytes(Charset.forName("UTF-16LE")));
					temp = new StringBuilder(size);
					LittelEndianWriter.putShort(output, (short) ch);
				} else {
					temp.append((char)ch);
				}
			}
			// The run after the last code, possibly empty, is flushed here; without this step,
			// trailing text would be lost.
			String str = temp.toString().replaceAll(pattern, value);
			output.write(str.getBytes(Charset.forName("UTF-16LE")));

			data = output.toByteArray();
		}
	}

	/**
	 * Produces the same output as replaceText, branch for branch.
	 */
	void replaceText1(String pattern, String value) throws IOException {
		if (67 == id) {
			// charArea + charDesc
			ByteBuffer buffer = ByteBuffer.wrap(data);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			// The output grows or shrinks with the replaced text, as in replaceText.
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			
			StringBuilder temp = new StringBuilder(size);
			while (buffer.hasRemaining()) {
				int ch = buffer.getShort();
				if (Arrays.binarySearch(HWP_INLINE_CHARS, ch) >= 0) {
					String str = temp.toString().replaceAll(pattern, value);
					output.write(str.getBytes(Charset.forName("UTF-16LE")));
					temp = new StringBuilder(size);
					LittelEndianWriter.putShort(output, (short) ch);
					for (int i=0; i<7; i++) {
						LittelEndianWriter.putShort(output, buffer.getShort());
					}
				} else if (Arrays.binarySearch(HWP_EXTENDED_CHARS, ch) >= 0) {
					String str = temp.toString().replaceAll(pattern, value);
					output.write(str.getBytes(Charset.forName("UTF-16LE")));
					temp = new StringBuilder(size);
					LittelEndianWriter.putShort(output, (short) ch);
					for (int i=0; i<7; i++) {
						LittelEndianWriter.putShort(output, buffer.getShort());
					}
					
				} else if (Arrays.binarySearch(HWP_CONTROL_CHARS, ch) >= 0) {
					String str = temp.toString().replaceAll(pattern, value);
					output.write(str.getBytes(Charset.forName("UTF-16LE")));
					temp = new StringBuilder(size);
					LittelEndianWriter.putShort(output, (short) ch);
				} else {
					temp.append((char)ch);
				}
			}
			String str = temp.toString().replaceAll(pattern, value);
			output.write(str.getBytes(Charset.forName("UTF-16LE")));
			
			data = output.toByteArray();
		}
	}
	
	/**
	 * Writes a 4-byte little-endian header built from id, level and the current data.length, then
	 * the payload. Lengths up to 4094 fit in the 12-bit field; 4095 and above write 0xFFF there
	 * plus a 4-byte length, matching the constructor, where 4095 means an extended size. Example:
	 * 100 bytes give (100 << 20) | (level << 10) | id, and 5000 bytes give 0xFFF << 20 followed by
	 * 5000.
	 */
	public void writeTo(ByteArrayOutputStream out) throws IOException {
		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
        if (data.length < 0xfff) {
    		int newheader = ((data.length & 0xfff) << 20) |
    						((level & 0x3ff) << 10) |
    						(id & 0x3ff);
    		buffer.putInt(newheader);
    		out.write(buffer.array());
        } else {
    		int newheader = (0xfff << 20) |
    						((level & 0x3ff) << 10) |
    						(id & 0x3ff);
    		buffer.putInt(newheader);
    		out.write(buffer.array());
    		
    		ByteBuffer bufferex = ByteBuffer.allocate(4);
    		bufferex.order(ByteOrder.LITTLE_ENDIAN);
    		bufferex.putInt(data.length);
    		out.write(bufferex.array());
        }
        out.write(data);
	}

	/**
	 * Collects matcher results for each text run between codes, so a pattern is never matched
	 * across a code. Unlike replace, the final run is passed to the matcher even when it is empty,
	 * and records other than 67 return an empty list.
	 */
	public ArrayList<CheckResult> match(PatternMatcher matcher) {
		ArrayList<CheckResult> result = new ArrayList<>();
		if (67 == id) {
			// charArea + charDesc
			ByteBuffer buffer = ByteBuffer.wrap(data);
			buffer.order(ByteOrder.LITTLE_ENDIAN);

			StringBuilder temp = new StringBuilder(size);
			while (buffer.hasRemaining()) {
				int ch = buffer.getShort();
				if (Arrays.binarySearch(HWP_INLINE_CHARS, ch) >= 0) {
					ArrayList<CheckResult> checkresult = matcher.match(temp.toString());
					if (checkresult.size() > 0) {
						result.addAll(checkresult);
					}
					temp = new StringBuilder(size);
					// The seven units after the code are skipped so they are not read as text.
					for (int i=0; i<7; i++) {
						buffer.getShort();
					}
				} else if (Arrays.binarySearch(HWP_EXTENDED_CHARS, ch) >= 0) {
					ArrayList<CheckResult> checkresult = matcher.match(temp.toString());
					if (checkresult.size() > 0) {
						result.addAll(checkresult);
					}
					temp = new StringBuilder(size);
					for (int i=0; i<7; i++) {
						buffer.getShort();
					}
				} else if (Arrays.binarySearch(HWP_CONTROL_CHARS, ch) >= 0) {
					ArrayList<CheckResult> checkresult = matcher.match(temp.toString());
					if (checkresult.size() > 0) {
						result.addAll(checkresult);
					}
					temp = new StringBuilder(size);
				} else {
					temp.append((char)ch);
				}
			}
			 ArrayList<CheckResult> checkresult = matcher.match(temp.toString());
			 if (checkresult.size() > 0) {
				 result.addAll(checkresult);
			 }
		 }
		return result;
	 }

	/**
	 * 
	 * @param matcher
	 * @throws IOException
	 */
	public boolean replace(PatternMatcher matcher) throws IOException {
		// The matcher edits each text run in place and reports whether it changed anything.
		// Because |= does not short-circuit, every run is processed even after the first change.
		// The local text shadows the field of the same name, which stays as getText left it.
		boolean replaced = false;

		if (67 == id) {
			// charArea + charDesc
			ByteBuffer buffer = ByteBuffer.wrap(data);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			ByteArrayOutputStream output = new ByteArrayOutputStream();

			StringBuilder text = new StringBuilder(size);
			while (buffer.hasRemaining()) {
				int ch = buffer.getShort();
				if (Arrays.binarySearch(HWP_INLINE_CHARS, ch) >= 0) {
					replaced |= matcher.replace(text);
					output.write(text.toString().getBytes(Charset.forName("UTF-16LE")));

					LittelEndianWriter.putShort(output, (short) ch);
					for (int i=0; i<7; i++) {
						LittelEndianWriter.putShort(output, buffer.getShort());
					}
					text = new StringBuilder(size);
				} else if (Arrays.binarySearch(HWP_EXTENDED_CHARS, ch) >= 0) {
					replaced |= matcher.replace(text);
					output.write(text.toString().getBytes(Charset.forName("UTF-16LE")));

					LittelEndianWriter.putShort(output, (short) ch);
					for (int i=0; i<7; i++) {
						LittelEndianWriter.putShort(output, buffer.getShort());
					}
					text = new StringBuilder(size);
				} else if (Arrays.binarySearch(HWP_CONTROL_CHARS, ch) >= 0) {
					replaced |= matcher.replace(text);
					output.write(text.toString().getBytes(Charset.forName("UTF-16LE")));
					LittelEndianWriter.putShort(output, (short) ch);
					text = new StringBuilder(size);
				} else {
					text.append((char)ch);
				}
			}

			// A trailing run goes to the matcher only when it is non-empty, so an empty tail costs
			// no call and writes no bytes.
			if (text.length() > 0) {
				replaced |= matcher.replace(text);
				output.write(text.toString().getBytes(Charset.forName("UTF-16LE")));
			}
			data = output.toByteArray();
		}

		return replaced;
	}

	/**
	 * Does what replace does, but writes into a buffer of the original payload length and declares
	 * no IOException.
	 */
	public boolean replace1(PatternMatcher matcher) {
		boolean replaced = false;

		if (67 == id) {
			// charArea + charDesc
			ByteBuffer buffer = ByteBuffer.wrap(data);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			// The output buffer is the original size: a mask is never longer than its match, and
			// data is cut to what was written when it is shorter.
			ByteBuffer output = ByteBuffer.allocate(data.length);
			output.order(ByteOrder.LITTLE_ENDIAN);

			StringBuilder text = new StringBuilder(size);
			while (buffer.hasRemaining()) {
				int ch = buffer.getShort();
				if (Arrays.binarySearch(HWP_INLINE_CHARS, ch) >= 0) {
					replaced |= matcher.replace(text);
					output.put(text.toString().getBytes(Charset.forName("UTF-16LE")));
					output.putShort((short)ch);
					for (int i=0; i<7; i++) {
						output.putShort(buffer.getShort());						
					}
					text = new StringBuilder(size);
				} else if (Arrays.binarySearch(HWP_EXTENDED_CHARS, ch) >= 0) {
					replaced |= matcher.replace(text);
					output.put(text.toString().getBytes(Charset.forName("UTF-16LE")));
					output.putShort((short)ch);
					for (int i=0; i<7; i++) {
						output.putShort(buffer.getShort());						
					}
					text = new StringBuilder(size);
				} else if (Arrays.binarySearch(HWP_CONTROL_CHARS, ch) >= 0) {
					replaced |= matcher.replace(text);
					output.put(text.toString().getBytes(Charset.forName("UTF-16LE")));
					output.putShort((short)ch);
					text = new StringBuilder(size);
				} else {
					text.append((char)ch);
				}
			}

			if (text.length() > 0) {
				replaced |= matcher.replace(text);
				output.put(text.toString().getBytes(Charset.forName("UTF-16LE")));
			}
			data = Arrays.copyOf(output.array(), output.position());
		}

		return replaced;
	}
	
	/**
	 * Logs at debug level a label, the length and the text; above 20 characters, only the first 10
	 * and last 10 are shown. Example: 25 characters print substring(0, 10) and substring(15).
	 */
	public void logStr(String header, StringBuilder text) {
		if (text.length() > 20) {
			int length = (text.length() > 10) ? 10 : text.length();
			int endlength = (text.length() > 20) ? text.length()-10 : length;
			log.debug("[{}] [{}] [{} ... {}]", header, text.length(),
					text.toString().substring(0, length),
					text.toString().substring(endlength));
		} else {
			log.debug("[{}] [{}] [{}] ", header, text.length(), text.toString());
		}
	}
}
