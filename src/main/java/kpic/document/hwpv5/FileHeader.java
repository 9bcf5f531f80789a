package kpic.document.hwpv5;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.Entry;

/**
 * HWP 5 FileHeader 스트림 (256 bytes): 32-byte signature, version DWORD, properties DWORD, then
 * reserved bytes that are not read.
 */
public class FileHeader {
	String signature;
	HwpVersion version;
	// properties bit 0: 본문(BodyText/ViewText) 압축
	boolean compressed;
	// properties bit 2: 배포용 문서, 본문이 암호화되어 ViewText 에 있음
	boolean viewtext;

	public FileHeader(Entry entry) throws IOException {
		DocumentInputStream input = new DocumentInputStream((DocumentEntry) entry);
		try {
			byte[] sign = new byte[32];
			input.readFully(sign);
			// "HWP Document File" padded with zero bytes, which trim drops
			signature = new String(sign, StandardCharsets.US_ASCII).trim();
			// Both DWORDs are read as unsigned little-endian values. A distribution file sets
			// properties 5, which is bits 0 and 2.
			version = HwpVersion.parseVersion(input.readUInt());
			long properties = input.readUInt();
			compressed = (properties & 0x1) != 0;
			viewtext = (properties & 0x4) != 0;
		} finally {
			// The stream is closed even when a read fails on a stream shorter than 40 bytes.
			input.close();
		}
	}
}
