/*
 * Builds small HWP 5 compound files in memory with POI and runs them through PrivacyCheck and
 * Hwp5Document. The body is either deflated into BodyText, or additionally AES-encrypted behind a
 * scrambled key record in ViewText for a distribution document. Both kinds must yield the same
 * findings, record positions, text and masked copy. Further tests resize a single text record when
 * its text is replaced, refuse a file that is not HWP 5, and write replaceText changes back to
 * disk.
 */
package kpic.document.hwpv5;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import kpic.PrivacyCheck;
import kpic.model.CheckPattern;
import kpic.model.CheckResult;
import kpic.model.FileResult;
import kpic.model.PatternMatcher;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Hwp5DocumentTest {
	/**
	 * Holds two paragraphs. body() splits this text on " \n" and ends each part with a carriage
	 * return, which getText returns as " \n" again, so the formatted text is also the expected
	 * read-back.
	 */
	static final String TEXT = "주민 %s 끝 \n전화 %s 입니다 \n";

	@TempDir
	Path dir;

	static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	// per paragraph a PARA_HEADER (66) and a PARA_TEXT (67) record, raw-deflated
	static byte[] body() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Uses raw deflate with nowrap set to true, so there is no zlib header; this matches the
		// compressed bit set in the header.
		DeflaterOutputStream def = new DeflaterOutputStream(out, new Deflater(9, true));
		for (String s : String.format(TEXT, "900101-1234567", "010-1234-5678").split(" \n")) {
			byte[] t = (s + "\r").getBytes(StandardCharsets.UTF_16LE);
			def.write(le(6).putInt(2 << 20 | 66).array()); // PARA_HEADER with 2 zero bytes
			// A record header packs the payload size above bit 20 and the tag in the low bits;
			// this text record carries the UTF-16LE bytes that follow it.
			def.write(le(4).putInt(t.length << 20 | 67).array());
			def.write(t);
		}
		def.close();
		return out.toByteArray();
	}

	File hwp(String name, boolean dist) throws Exception {
		POIFSFileSystem fs = new POIFSFileSystem();
		ByteBuffer head = le(256).put("HWP Document File".getBytes());
		head.position(32);
		// After the 32-byte signature come the version DWORD and the properties. The value 1 sets
		// only bit 0 (compressed), and 5 also sets bit 2, the distribution bit that moves the body
		// into ViewText.
		head.putInt(0x05000300).putInt(dist ? 5 : 1);
		fs.createDocument(new ByteArrayInputStream(head.array()), "FileHeader");
		fs.createDocument(new ByteArrayInputStream(new byte[8]), "DocInfo");
		byte[] data = body();
		if (dist) {
			// record header, then the key block scrambled as Section.readKey un-scrambles it
			ByteBuffer blk = le(260).putInt(256 << 20 | 28).putInt(0x1234567);
			for (int i = 8; i < 260; i++) {
				blk.put((byte) (i * 7));
			}
			byte[] b = blk.array();
			// The AES key is read from the unscrambled block at offset 8 plus the low nibble of
			// the first payload byte. That byte is 0x67, so off = 8 + 7 = 15, and bytes 15 to 30
			// form the key.
			int off = 8 + (b[4] & 0xf);
			SecretKeySpec key = new SecretKeySpec(Arrays.copyOfRange(b, off, off + 16), "AES");
			SRand srand = new SRand(0x1234567);
			// Scrambles the payload with SRand values. Each value is reused for 1 to 16 bytes, a
			// length set by another rand call. The first four payload bytes, which hold the seed,
			// are left as they are.
			for (int i = 0, n = 0, xor = 0; i < 256; i++, n--) {
				if (n == 0) {
					xor = srand.rand();
					n = (srand.rand() & 0xf) + 1;
				}
				b[4 + i] ^= i >= 4 ? xor : 0;
			}
			Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
			aes.init(Cipher.ENCRYPT_MODE, key);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(b);
			// The body is zero-padded to a multiple of 16 bytes because NoPadding needs whole
			// blocks; for example, 100 bytes become 112.
			out.write(aes.doFinal(Arrays.copyOf(data, (data.length + 15) / 16 * 16)));
			data = out.toByteArray();
		}
		DirectoryEntry sec = fs.createDirectory(dist ? "ViewText" : "BodyText");
		sec.createDocument("Section0", new ByteArrayInputStream(data));
		File file = dir.resolve(name + ".hwp").toFile();
		try (OutputStream out = new FileOutputStream(file)) {
			fs.writeFilesystem(out);
		}
		return file;
	}

	void checkMaskRead(String name, boolean dist) throws Exception {
		File file = hwp(name, dist);
		PrivacyCheck pc = new PrivacyCheck(dir.toString(), "p_", "_s", false);
		List<CheckResult> found = pc.check(file.getPath(), false).get(0).getCheckResultList();
		assertEquals("900101-1234567", found.get(0).getSearchWord());
		// Each text record follows its paragraph header, so the two text records are the 2nd and
		// 4th records of the section.
		assertEquals(2, found.get(0).getPos());
		assertEquals("010-1234-5678", found.get(1).getSearchWord());
		assertEquals(4, found.get(1).getPos());
		assertEquals(2, found.size());
		assertEquals(String.format(TEXT, "900101-1234567", "010-1234-5678"),
				pc.getText(file.getPath(), false).get(0).getText());

		assertTrue(pc.replace(file.getPath(), false));
		// Only one copy is written, under the plain name without a _1 suffix.
		assertFalse(dir.resolve("p_" + name + "_s_1.hwp").toFile().exists());
		FileResult copy = pc.getText(dir.resolve("p_" + name + "_s.hwp").toString(), false).get(0);
		assertEquals(String.format(TEXT, "******-*******", "***-****-****"), copy.getText());
	}

	@Test
	void bodyText() throws Exception {
		checkMaskRead("body", false);
	}

	@Test
	void distributionDocument() throws Exception {
		checkMaskRead("dist", true);
	}

	@Test
	void otherFileIsRefused() throws Exception {
		File file = dir.resolve("text.hwp").toFile();
		try (Writer out = new FileWriter(file)) {
			out.write("주민 900101-1234567");
		}
		FileResult result = new PrivacyCheck(dir.toString(), "p_", "_s", false).check(file.getPath(), false).get(0);
		assertFalse(result.isValid());
		// A plain text file named .hwp is reported invalid with this message rather than scanned
		// as text.
		assertEquals("Not an HWP 5 document: text.hwp", result.getEtc());
	}

	// 바뀐 글자 수만큼 레코드가 늘거나 줄어든다
	@Test
	void replacedRecordFollowsTheTextLength() throws Exception {
		byte[] t = "주민 900101-1234567\r".getBytes(StandardCharsets.UTF_16LE);
		// Builds a text record directly from the UTF-16LE payload and a header that holds its size
		// and tag 67.
		DataRecord record = new DataRecord(ByteBuffer.wrap(t), t.length << 20 | 67);
		// A shorter replacement shrinks the record and a longer one grows it again; both read back
		// with the paragraph end intact.
		record.replaceText1("[0-9]{6}-[0-9]{7}", "가림");
		assertEquals("주민 가림 \n", record.getText());
		record.replaceText1("가림", "******-*******");
		assertEquals("주민 ******-******* \n", record.getText());

		t = "그림 😀12\r".getBytes(StandardCharsets.UTF_16LE);
		record = new DataRecord(ByteBuffer.wrap(t), t.length << 20 | 67);
		PatternMatcher pm = new PatternMatcher();
		pm.setPatternList(Arrays.asList(new CheckPattern(9, "기타", "그림", "😀[0-9]{2}", "emoji", true)));
		// The emoji takes two UTF-16 units, yet the mask has three stars for the three matched
		// characters, so "😀12" shrinks from four units to three.
		assertTrue(record.replace1(pm));
		assertEquals("그림 *** \n", record.getText());
	}

	@Test
	void replaceTextIsWritten() throws Exception {
		Hwp5Document doc = new Hwp5Document();
		doc.readDocument(hwp("rt", false));
		// Only the leading six digits and dash of the resident number match; the phone number
		// keeps its digits, as the read-back shows.
		doc.replaceText("[0-9]{6}-", "XXXXXX-");
		File out = dir.resolve("out.hwp").toFile();
		doc.write(new FileOutputStream(out));
		doc.close();
		Hwp5Document back = new Hwp5Document();
		back.readDocument(out);
		assertEquals(String.format(TEXT, "XXXXXX-1234567", "010-1234-5678"), back.getText());
		back.close();
	}
}
