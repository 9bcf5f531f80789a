/*
 * Holds the 128-byte document information block, read verbatim, and exposes little-endian 16-bit
 * fields from it. isEncrypt and isCompressed test the shorts at offsets 96 and 124 for a positive
 * value, and getInfoBlockSize returns the short at offset 126.
 */
package kpic.document.hwpv3;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import kpic.util.LittleEndianInputStream;

import org.apache.poi.util.IOUtils;

/**
 * <pre>
 * 문서 정보(128 바이트)를 저장.
 * 
 * </pre>
 *
 */
public class DocInfo 
{
    private byte[] data;
    ByteBuffer buffer;
    
    public DocInfo(LittleEndianInputStream input) throws IOException {
        this.data = new byte[128];
        
        IOUtils.readFully(input, this.data);

        buffer = ByteBuffer.wrap(this.data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
    }
    
    /**
     * @return true-암호화 문서 false-비암호화 문서(정상 문서)
     */
    public boolean isEncrypt() {
        if( buffer.getShort(96) > 0 ) {
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * @return true-압축 문서 false-비압축 문서(정상 문서)
     */
    public boolean isCompressed() {
        if( buffer.getShort(124) > 0 ) {
            return true;
        }
        else {
            return false;
        }
    }
    
    public int getInfoBlockSize() {
        // getShort is signed, so values above 32767 come back negative; Hwp3Document reads the
        // info block only when this is positive.
        return buffer.getShort(126);
    }
    
    public byte[] getData() {
        return this.data;
    }
}
