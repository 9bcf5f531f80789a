/*
 * Loads one section stream from a POI document entry into a list of DataRecord objects, and writes
 * that list back to the same entry. Reading strips the layers in a fixed order. For readonly
 * sections the key block is read and the rest is AES-decrypted. Compressed content is then
 * raw-inflated, and the little-endian result is split into records. Text lookup, matching and
 * replacement pass to each record in list order. write() rebuilds the layers in reverse, reusing
 * the key block and key the constructor captured.
 */
package kpic.document.hwpv5;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import kpic.model.CheckResult;
import kpic.model.PatternMatcher;

import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.NDocumentInputStream;
import org.apache.poi.poifs.filesystem.NDocumentOutputStream;
import org.apache.poi.util.IOUtils;
import org.apache.poi.util.LittleEndian;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Section {
	protected static Logger log = LoggerFactory.getLogger(Section.class);
	
	private String name = "";
	/**
	 * Set by the caller; selects raw inflate on read and raw deflate on write, so both sides must
	 * agree.
	 */
	private boolean compressed = false;
	/**
	 * When true the entry is treated as encrypted: a key block precedes the ciphertext, and
	 * write() must emit it again.
	 */
	private boolean readonly = false;
	/**
	 * Kept in stream order; match() reports each record's 1-based index in this list as its
	 * position.
	 */
	private ArrayList<DataRecord> records = new ArrayList<DataRecord>();
	/**
	 * Retained so write() can overwrite the same entry it was loaded from.
	 */
	private DocumentEntry docentry;
	// ViewText: the record header and scrambled key block as read, and the AES key they hold
	private byte[] keyblock = new byte[4 + 256];
	/**
	 * Stays null unless readonly; write() encrypts with it.
	 */
	private Key key;
		
	public Section(DocumentEntry entry,boolean icompressed, boolean ireadonly) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
		docentry = entry;
		name = entry.getName();
		readonly = ireadonly;
		compressed = icompressed;
		
		InputStream input = new NDocumentInputStream(entry);
		
		try {
			// The key block is stored unencrypted ahead of the ciphertext, so it must be consumed
			// from the raw stream before the cipher wraps it.
			if (readonly) {
				key = readKey(input);
				input = createDecryptInputStream(input, key);
			}
			
			if (compressed) {
				// Inflater(true) expects raw deflate data with no zlib header or checksum,
				// matching Deflater(..., true) in write().
				input = new InflaterInputStream(input, new Inflater(true));
			}			
			
			ByteBuffer buffer = ByteBuffer.wrap(IOUtils.toByteArray(input));
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			// The whole decoded stream is held in memory before parsing.
			loadRecords(buffer);
			
		} finally {
			try {
				// Closing the outermost wrapper also closes the streams it wraps.
				input.close();
			} catch (IOException e) {
				log.error("InputStream Close Exception", e);
			}
		}
	}
	
	/**
	 * Each pass reads a 4-byte header and hands the buffer, positioned just after it, to
	 * DataRecord; the next pass reads from wherever that leaves the position. A header of -1
	 * (0xFFFFFFFF) stops early, and fewer than 4 trailing bytes make getInt throw
	 * BufferUnderflowException.
	 */
	private void loadRecords(ByteBuffer buffer) throws IOException {
		while (buffer.remaining() > 0) {
			int recordHeader = buffer.getInt();
			if (recordHeader == -1)
				break;
			
			DataRecord record = new DataRecord(buffer,recordHeader);
			records.add(record);
		}	  
	}
	
	/**
	 * The first 4 bytes seed SRand. The rest is XOR-descrambled in runs: each run takes a new XOR
	 * byte and a length of 1 to 16 from the generator. The loop still draws random values for the
	 * first 4 bytes so later runs stay aligned. The bytes as read are kept in keyblock for write().
	 */
	private Key readKey(InputStream input) throws IOException {
		input.read(keyblock);
		// data holds the 256 bytes after the 4-byte record header.
		byte[] data = Arrays.copyOfRange(keyblock, 4, keyblock.length);

		SRand srand = new SRand(LittleEndian.getInt(data));
		byte xor = 0;
		int n = 0;
		// n counts down the current run: if the first draw sets n to 3, positions 0–2 share one
		// XOR byte and a fresh pair is drawn at i = 3.
		for (int i = 0; i < 256; ++i) {
			if (n == 0) {
				xor = (byte) (srand.rand() & 0xff);
				n = (srand.rand() & 0xf) + 1;
			}
			if (i >= 4) {
				data[i] = (byte) (data[i] ^ xor);
			}
			--n;
		}

		// The low nibble of the unscrambled first byte picks an offset of 4 to 19, so the 16-byte
		// key ends by byte 34 of the 256. For example, data[0] = 0x2B gives offset 15 and key
		// bytes 15–30.
		int offset = 4 + (data[0] & 0xf);
		byte[] key = Arrays.copyOfRange(data, offset, offset + 16);
		SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
		return secretKey;
	}

	/**
	 * ECB decrypts each 16-byte block independently, and NoPadding strips nothing, so zero fill
	 * added by write() passes through to the inflater.
	 */
	public static InputStream createDecryptInputStream(InputStream input, Key key) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
		Cipher cipher = null;
		cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return new CipherInputStream(input, cipher);
	}
	
	/**
	 * Bytes written to the returned stream go through AES/ECB in decrypt mode before reaching
	 * output.
	 */
	public static OutputStream createDecryptOutputStream(OutputStream output, Key key) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
		Cipher cipher = null;
		cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return new CipherOutputStream(output, cipher);
	}	
	
	String getText() throws IOException {
		StringBuilder text = new StringBuilder();
		// Record texts are joined in list order with no separator.
		for (DataRecord record : this.records) {
			text.append(record.getText());
		}
		return text.toString();
	}
	
	void replaceText(String pattern, String value) throws IOException {
		for (DataRecord record : this.records) {
			// Every record is visited, so each occurrence in any record is handled.
			record.replaceText(pattern, value);
		}
	}
	
	/**
	 * Rewrites the entry from the current records. Records are buffered first so the deflater
	 * receives one contiguous block. A readonly (ViewText) section is deflated into memory, padded
	 * with zeros to whole 16-byte blocks and written encrypted behind the key block it was read with.
	 */
	void write() throws IOException {
		// Opened first; everything written through it replaces the entry's content.
		NDocumentOutputStream docOut = new NDocumentOutputStream(docentry);
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		// Readonly output is collected in memory, because padding needs the final length and the
		// key block must precede the ciphertext.
		OutputStream target = readonly ? plain : docOut;
		OutputStream output = null;
		if (compressed) {
			output = new DeflaterOutputStream(target, new Deflater(Deflater.BEST_SPEED, true));
		}
		else {
			output = target;
		}
		ByteArrayOutputStream temp = new ByteArrayOutputStream();
		
		for (DataRecord record : this.records) {
			record.writeTo(temp);
		}
		// The records are buffered first, so the deflater receives them as one write.
		output.write(temp.toByteArray());
		// Closing finishes the deflate stream, so its trailing bytes reach target before plain is
		// read below.
		output.close();
		if (readonly) {
			// The key block is written exactly as it was read, so the next load derives the same
			// key.
			docOut.write(keyblock);
			try {
				Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
				cipher.init(Cipher.ENCRYPT_MODE, key);
				// Rounds up to whole AES blocks: 37 bytes give (37 + 15) / 16 * 16 = 48, and
				// copyOf appends 11 zero bytes.
				int padded = (plain.size() + 15) / 16 * 16;
				docOut.write(cipher.doFinal(Arrays.copyOf(plain.toByteArray(), padded)));
			} catch (GeneralSecurityException e) {
				// Cipher failures are rethrown as IOException to keep the method's signature.
				throw new IOException(e);
			}
		}
		docOut.close();
		temp.close();		
	}
	
	public ArrayList<CheckResult> match(PatternMatcher matcher) {
		ArrayList<CheckResult> result = new ArrayList<CheckResult>();
		
		int pos = 0;
		for(DataRecord record : records) {
			// pos is 1-based, so every result from the third record gets pos 3.
			pos += 1;
			ArrayList<CheckResult> checkresult = record.match(matcher);

			if(checkresult.size()>0) {
				for(CheckResult item : checkresult) {
					item.setPos(pos);
				}
				result.addAll(checkresult);
			}
		}
		
		return result;
	}

	public boolean replace(PatternMatcher matcher) throws IOException {
		boolean replaced = false;
		for(DataRecord record : records) {
			// |= rather than || keeps calling replace on the remaining records after one reports a
			// change.
			replaced |= record.replace(matcher);
		}
		return replaced;
	}

	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<DataRecord> getRecords() {
		// Returns the live list; changes to it are what write() serializes.
		return records;
	}

	public void setRecords(ArrayList<DataRecord> records) {
		this.records = records;
	}
}
