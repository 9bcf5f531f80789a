/*
 * Reads one paragraph: a fixed header, an optional 187-byte paragraph record, line records,
 * optional per-character shapes, then CharInfo entries until their sizes add up to the character
 * count. A paragraph with a count of 0 stops after the header and serves as the terminator of
 * every paragraph list. replace runs the pattern over the top-level characters, maps the result
 * back onto each CharInfo, then recurses into cell paragraphs. write emits the fields in the same
 * order the constructor read them.
 */
package kpic.document.hwpv3;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import kpic.model.PatternMatcher;
import kpic.util.LittelEndianWriter;
import kpic.util.LittleEndianInputStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.util.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * 문단
 * 
 * </pre> 
 *
 */
public class Paragraph 
{
    protected static Logger log = LoggerFactory.getLogger(Paragraph.class);
    
    private short prvshape;
    private int charcnt;
    private int linecnt;
    private short includedshape;
    private byte[] etcinfo;
    private byte[] parainfo;
    private byte[] lineinfo;
    private List<CharShape> charshaplist;
    private List<CharInfo> charlist;
    
    public Paragraph(LittleEndianInputStream input) throws IOException {
        
        this.etcinfo = new byte[37];
        this.parainfo = new byte[187];
        this.charshaplist = new ArrayList<CharShape>();
        this.charlist = new ArrayList<CharInfo>();
        
        this.prvshape = (short)( input.readUnsignedByte() & 0xFF );
        this.charcnt = input.readUnsignedShort() & 0xFFFF ;
        this.linecnt = input.readUnsignedShort() & 0xFFFF;
        this.includedshape = (short)(input.readUnsignedByte() & 0xFF);
        IOUtils.readFully(input, this.etcinfo);
        
        // When prvshape is nonzero there is no 187-byte record here; parainfo then stays
        // zero-filled and is not written.
        if( this.prvshape == 0 && this.charcnt > 0) {
            IOUtils.readFully( input, this.parainfo );
        }
        
        if( this.charcnt == 0 ) {
            return;
        }
        
        // 14 bytes per line, so 3 lines read 42 bytes.
        this.lineinfo = new byte[this.linecnt * 14];
        IOUtils.readFully( input, this.lineinfo );
        
        if( this.includedshape != 0) {
            // One shape entry is read per counted character position, not per CharInfo.
            for( int ii=0; ii < charcnt; ii++) {
               CharShape shape = new CharShape( input );
               charshaplist.add(shape);
            }
        }
        
        int n_chars_read = 0;
        // Sizes may exceed 1, so the loop counts positions: a charcnt of 5 could be a tab of size
        // 4 plus one letter of size 1, giving two CharInfo entries.
        while( n_chars_read < this.charcnt) {
            CharInfo charinfo = new CharInfo(input);
            charlist.add( charinfo );
            
            n_chars_read += charinfo.getSize();
        }
  
    }
    
    /**
     * 
     * @return true-문단 정보가 없음 false-문단 정보가 있음
     */
    public boolean isEmpty() {
        if( this.charcnt == 0 ) {
            return true;
        }
        else {
            return false;
        }
    }
    
    public String getText() {
        String result = "";
        
        for( CharInfo charinfo : this.charlist ) {
            result = result + charinfo.getText();
        }
        
        return result;
    }
    
    /**
     * Unlike getText, leaves out cell text, so each position maps onto an entry of charlist for
     * replaceCharaters.
     */
    private String getCharaters() {
        String result = "";
        
        for( CharInfo charinfo : this.charlist ) {
            result = result + charinfo.getCharacter();
        }
        
        return result;
    }

    /**
     * Walks the replaced text in step with charlist, giving each entry a slice as long as its
     * current character and updating only the entries whose slice differs.
     */
    private void replaceCharaters(String replacedText) {
        int pos = 0;
        
        for( CharInfo charinfo : this.charlist ) {
            // 조판부호는 여러 글자를 차지하므로 각 문자의 길이만큼 잘라 대응시킨다
            int len = charinfo.getCharacter().length();
            String charactor = replacedText.substring(pos, pos+len);
            
            if( ! StringUtils.equals(charinfo.getCharacter(), charactor ))
                charinfo.setCharacter(charactor);
            
            pos += len;
        }
    }
    
    public boolean replace( PatternMatcher pm) {
        boolean replaced = false;
        
        String text = this.getCharaters();
        StringBuilder sb = new StringBuilder(text.length());
        sb.append(text);
        
        // pm.replace edits the builder in place and returns whether anything changed.
        replaced = pm.replace(sb);
        if( replaced ) {
            this.replaceCharaters( sb.toString() );
        }
        
        for( CharInfo charinfo : this.charlist ) {
            switch ( charinfo.getCode() ) {
            // 셀 문단을 가진 조판부호는 그 안의 문단도 치환한다
            case 0x0A:
            case 0x10:
            case 0x11:
                for( Paragraph para : charinfo.getCelllist() ) {
                    replaced |= para.replace(pm);
                }
                break;
            default:
                break;
            }
        }
        
        return replaced;
    }
    
    /**
     * Reuses the charcnt and linecnt that were read, rather than recounting them from the lists.
     */
    public void write( OutputStream out ) throws IOException {
        out.write( (byte)this.prvshape );
        LittelEndianWriter.putShort(out, (short)this.charcnt);
        LittelEndianWriter.putShort(out, (short)this.linecnt);
        out.write( (byte)this.includedshape);
        out.write( this.etcinfo );
        
        if( this.prvshape == 0 && this.charcnt > 0 ) {
            out.write( this.parainfo );
        }
        
        if( this.charcnt == 0 ) {
            return;
        }
        out.write( this.lineinfo );
        
        if( this.includedshape != 0) {
            // Expects one CharShape per position, as the constructor read them.
            for( int ii=0; ii < charcnt; ii++) {
               CharShape shape = charshaplist.get(ii);
               shape.write( out );
            }
        }
        
        for( CharInfo charinfo :  this.charlist ) {
            charinfo.write(out);
        }
    }
}
