/*
 * Reads and writes one additional-information block: a little-endian int block id, an int length,
 * then that many bytes of contents. A block whose id and length are both 0 makes isEmpty return
 * true. write emits the same three parts in the same order, so a block that is read and written
 * unchanged gives back the same bytes.
 */
package kpic.document.hwpv3;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kpic.util.LittelEndianWriter;
import kpic.util.LittleEndianInputStream;

import org.apache.poi.util.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * 블럭 번호가 0 인 추가 정보 블럭	블럭 번호가 0 이면서 블럭 크기가 0 인 추가 정보 블럭은 일반 문서의 INFO_END 와 같은 역할을 한다.
 * </pre> 
 *
 */
public class AddionalInfo
{
    protected static Logger log = LoggerFactory.getLogger(AddionalInfo.class);
    
    private int blockid;
    private int length;
    private byte[] contents;
    
    public AddionalInfo(LittleEndianInputStream input ) throws IOException {
        this.blockid = input.readInt();
        this.length =  input.readInt();
        if( this.length > 0) {
            this.contents = readBytes(input, this.length);
        }
    }
    
    /**
     * Reads in chunks of at most 8192 bytes, so memory grows only with the bytes actually received
     * and not with the declared length. A stream that ends early raises EOFException naming the
     * count still missing.
     */
    private static byte[] readBytes(InputStream input, int length) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] chunk = new byte[8192];
        int remaining = length;
        while (remaining > 0) {
            int n = input.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n < 0) {
                throw new EOFException("unexpected end of stream: " + remaining + " bytes missing");
            }
            bos.write(chunk, 0, n);
            remaining -= n;
        }
        return bos.toByteArray();
    }
    
    public boolean isEmpty() {
        if( this.blockid == 0 && this.length == 0) 
            return true;
        else
            return false;
    }
    
    public void write( OutputStream out ) throws IOException {
        LittelEndianWriter.putInt( out, this.blockid);
        LittelEndianWriter.putInt( out, this.length);
        if( this.length > 0) 
            out.write( this.contents );
    }
}
