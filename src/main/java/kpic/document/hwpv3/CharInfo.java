/*
 * Decodes one character entry of a paragraph from its 16-bit code. Ordinary codes become text
 * through HncMap, while control codes below 0x20 pull a fixed-size payload and, for some codes,
 * nested paragraphs. Paragraph's constructor reads entries until the summed getSize values reach
 * its character count, and its replace step rewrites character and code through setCharacter.
 * write re-emits the code and payload in the order the constructor read them, with cell and
 * caption paragraphs written from the lists they were collected into.
 */
package kpic.document.hwpv3;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import kpic.util.HncMap;
import kpic.util.LittelEndianWriter;
import kpic.util.LittleEndianInputStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.util.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * 문자, 컨트롤, 그림, 수식 조판부호 등을 정의함
 * 
 * </pre>
 *
 */
public class CharInfo 
{
    protected static Logger log = LoggerFactory.getLogger(CharInfo.class);

    
    /**
     * Raw payload following the code, kept so write can copy it back unchanged; null for plain
     * characters and 0x0D.
     */
    private byte[] buff;
    private int size;
    private int code;
    private String character;
    
    private int cellcnt; 
    private byte[] content1buff;
    private byte[] content2buff;
    /**
     * Paragraphs of every cell in read order, each cell's run ending with its empty terminator
     * paragraph; one list holds all cells so writeCellPara can replay them in sequence.
     */
    private List<Paragraph> celllist = new ArrayList<Paragraph>();
    /**
     * Caption paragraphs, also ending with their terminator; they are written back but never
     * included in getText.
     */
    private List<Paragraph> captionlist = new ArrayList<Paragraph>();
    
    public CharInfo(LittleEndianInputStream input) throws IOException {
        this.size = 0;
        this.character = "";
        
        // size 는 2바이트 문자 단위로 센 길이이며, character 의 길이와 같다
        this.code = input.readUnsignedShort() & 0xFFFF;
        this.size++;
        switch( this.code ) {
            case 0x0D:
                this.character = "\n";
                break;
            case 0x1e:
            case 0x1f:
                this.size++;
                // Code 0x1e or 0x1f: size becomes 2, the character is two spaces, and 2 payload
                // bytes follow the code.
                this.character = StringUtils.repeat(" ", this.size);
                this.buff = new byte[2];
                IOUtils.readFully(input, this.buff);
                break;
            case 0x6:
                this.size += 3;
                this.character = StringUtils.repeat(" ", this.size);
                this.buff = new byte[40];
                IOUtils.readFully(input, this.buff);
                break;
            case 0x9: // tab
                this.size += 3;
                // Tab: size is 4, so the character is a tab followed by 3 spaces.
                this.character = "\t" + StringUtils.repeat(" ", this.size - 1);
                this.buff = new byte[6];
                IOUtils.readFully(input, this.buff);
                break;
            case 0xb:
                this.size += 3;
                this.character = StringUtils.repeat(" ", this.size);
                this.buff = new byte[354];
                IOUtils.readFully(input, this.buff);
                
                ByteBuffer cellbytebuff = ByteBuffer.wrap(this.buff);
                cellbytebuff.order(ByteOrder.LITTLE_ENDIAN);
                
                // The little-endian int at offset 6 of the 354-byte header gives how many extra
                // bytes follow; zero or negative reads nothing and leaves content1buff null, which
                // write checks for.
                int len = cellbytebuff.getInt(6) ;
                if( len > 0 ) {
                    this.content1buff = readBytes(input, len);
                }
                // Caption paragraphs follow the extra bytes directly.
                makeCaptionPara( input );
                break;
            case 0x18:
            case 0x19:
                this.size += 2;
                this.character = StringUtils.repeat(" ", this.size);
                this.buff = new byte[4];
                IOUtils.readFully(input, this.buff);
                break;
            case 0x17:
                this.size += 4;
                this.character = StringUtils.repeat(" ", this.size);
                this.buff = new byte[8];
                IOUtils.readFully(input, this.buff);
                break;
            case 0x12:
            case 0x13:
            case 0x14:
            case 0x15:
                this.size += 3;
                this.character = StringUtils.repeat(" ", this.size);
                this.buff = new byte[6];
                IOUtils.readFully(input, this.buff);
                break;
            case 0x1C:
                // Code 0x1C: size 32 and a 62-byte payload.
                this.size += 31;
                this.character = StringUtils.repeat(" ", this.size);
                this.buff = new byte[62];
                IOUtils.readFully(input, this.buff);
                break;
            case 0x11:
                this.size += 3;
                this.character = StringUtils.repeat(" ", this.size);
                this.buff = new byte[20];
                IOUtils.readFully(input, this.buff);
                makeCellPara( input );
                break;
            case 0x0A:
                this.size += 3;
                this.character = StringUtils.repeat(" ", this.size);
                this.buff = new byte[90];
                IOUtils.readFully(input, this.buff);
                
                ByteBuffer cellbytebuff2 = ByteBuffer.wrap(this.buff);
                cellbytebuff2.order(ByteOrder.LITTLE_ENDIAN);
                
                // Cell count is the signed short at offset 86; each cell has 27 bytes in
                // content1buff, so 4 cells read 108 bytes and then 4 separate paragraph runs.
                this.cellcnt = cellbytebuff2.getShort(86) ;
                this.content1buff = new byte[this.cellcnt * 27];
                IOUtils.readFully(input, this.content1buff);
                
                for( int ii = 0; ii < this.cellcnt; ii++ ) {
                    makeCellPara( input );
                }
                makeCaptionPara( input );
                break;
            case 0x05:
                this.size += 3;
                this.character = StringUtils.repeat(" ", this.size);
                // Payload length is an int read before the payload; the short after it is read and
                // discarded.
                int len2 = input.readInt();
                input.readUnsignedShort();
                
                // readBytes throws IOException when this int is negative.
                this.buff = readBytes(input, len2);
                break;
            case 0x10:
                this.size += 3;
                this.character = StringUtils.repeat(" ", this.size);
                this.buff = new byte[16];
                IOUtils.readFully(input, this.buff);
                makeCellPara( input );
                break;
            default:
                // Codes below 0x20 not handled above take no payload and show as one space.
                if( this.code < 0x20 || this.code > 0xFFFF) {
                    this.character = " ";
                    break;
                }
                
                String s = HncMap.convert( this.code );
                
                if( s == null) {
                    this.character = " ";
                }
                else if( s.length() > 0 ) {
                    // Only the first character of the mapping is kept, so each code contributes
                    // exactly one character, matching its size of 1.
                    this.character = s.substring(0, 1);
                }
                else {
                    this.character = " ";
                }
        }
        
    }
    
    /**
     * Rejects a negative length with IOException before reading; otherwise reads in 8192-byte
     * chunks and throws EOFException if the stream ends early.
     */
    private static byte[] readBytes(InputStream input, int length) throws IOException {
        if (length < 0) {
            throw new IOException("invalid data length: " + length);
        }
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
    
    /**
     * Reads paragraphs until one has no characters, and keeps that empty paragraph too so write
     * reproduces the terminator.
     */
    private void makeCellPara( LittleEndianInputStream input) throws IOException {
        Paragraph cellpara = new Paragraph(input);
        while( ! cellpara.isEmpty() ) {
            this.celllist.add( cellpara );
            cellpara = new Paragraph(input);
        }
        this.celllist.add( cellpara );
    }
    
    /**
     * Same loop as makeCellPara, but collecting into captionlist.
     */
    private void makeCaptionPara( LittleEndianInputStream input) throws IOException {
        Paragraph cellpara = new Paragraph(input);
        while( ! cellpara.isEmpty() ) {
            this.captionlist.add( cellpara );
            cellpara = new Paragraph(input);
        }
        this.captionlist.add( cellpara );
    }
    
    public int getSize() {
        return this.size;
    }
    
    /**
     * Concatenates this entry's character with the text of all cell paragraphs, so table and cell
     * contents appear inline in the document text.
     */
    public String getText() {
        String result = this.character;
        
        for( Paragraph para : celllist  ) {
            result = result + para.getText();
        }
        return result;
    }
    
    public String getCharacter() {
        return this.character;
    }
    
    /**
     * Recomputes code from the new character through HncMap, so write emits the replaced
     * character's code.
     */
    public void setCharacter(String character) {
        this.character = character;
        this.code = HncMap.getCode(character);
    }
    
    public int getCode() {
        return this.code;
    }
    
    public List<Paragraph> getCelllist() {
        return this.celllist;
    }
    
    public void setCelllist(List<Paragraph> celllist) {
        this.celllist = celllist;
    }
    
    /**
     * Emits the code as a little-endian short, then the payload for that code; for 0x0D and the
     * default case only the code is written.
     */
    public void write( OutputStream out ) throws IOException {
        LittelEndianWriter.putShort( out, (short)this.code );
        switch( this.code ) {
            case 0x1e:
            case 0x1f:
                out.write( this.buff );
                break;
            case 0x6:
                out.write( this.buff );
                break;
            case 0x9: // tab
                out.write( this.buff );
                break;
            case 0xb:
                out.write( this.buff );
                if( this.content1buff != null)
                    out.write( this.content1buff );
                writeCaptionPara(out);
                break;
            case 0x18:
            case 0x19:
                out.write( this.buff );
                break;
            case 0x17:
                out.write( this.buff );
                break;
            case 0x12:
            case 0x13:
            case 0x14:
            case 0x15:
                out.write( this.buff );
                break;
            case 0x1C:
                out.write( this.buff );
                break;
            case 0x11:
                out.write( this.buff );
                writeCellPara( out );
                break;
            case 0x0A:
                out.write( this.buff );
                // For 0x0A the cell records are written before all cell paragraphs, then the
                // captions, mirroring the read order.
                out.write( this.content1buff );
                writeCellPara( out );
                writeCaptionPara( out );
                break;
            case 0x05:
                // The length prefix is recomputed from buff.
                LittelEndianWriter.putInt( out, this.buff.length );
                LittelEndianWriter.putShort( out, (short)5 );
                out.write( this.buff );
                break;
            case 0x10:
                out.write( this.buff );
                writeCellPara( out );
                break;
            default:
                break;
        }
    }
    
    private void writeCellPara( OutputStream out ) throws IOException {
        
        for( Paragraph cellpara : this.celllist) {
            cellpara.write( out );
        }
        
    }
    
    private void writeCaptionPara( OutputStream out ) throws IOException {
        
        for( Paragraph cellpara : this.captionlist) {
            cellpara.write( out );
        }
        
    }
}
