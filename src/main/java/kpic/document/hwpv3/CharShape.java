/*
 * Reads one per-character shape entry: a flag byte, followed by 31 shape bytes unless the flag is
 * 1. write mirrors this, so a flag of 1 is written as a single byte.
 */
package kpic.document.hwpv3;

import java.io.IOException;
import java.io.OutputStream;

import kpic.util.LittleEndianInputStream;

import org.apache.poi.util.IOUtils;

/**
 * 
 * <pre>
 * 문단의 글자 모양 정보
 * 
 * </pre>
 *
 */
public class CharShape
{
    short flag;
    byte[] buff = new byte[31];
    
    public CharShape( LittleEndianInputStream input ) throws IOException {
    	this.flag = (short) ( input.readUnsignedByte() & 0xFF );
        if( this.flag != 1 ) {
            IOUtils.readFully(input, this.buff);
        }
    }
    
    public void write( OutputStream out ) throws IOException {
    	out.write( (byte)this.flag & 0xFF );
        if( this.flag != 1 ) {
        	out.write( this.buff );
        }
    }
}
