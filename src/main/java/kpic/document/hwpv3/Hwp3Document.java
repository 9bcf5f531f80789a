package kpic.document.hwpv3;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import kpic.document.KpDocument;
import kpic.model.CheckResult;
import kpic.model.PatternMatcher;
import kpic.util.LittelEndianWriter;
import kpic.util.LittleEndianInputStream;

import org.apache.poi.util.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HWP v3 문서 검색/치환 처리
 *
 */
public class Hwp3Document implements KpDocument {
    protected static Logger log = LoggerFactory.getLogger(Hwp3Document.class);

    private static final byte[] HWP_V3_SIGNATURE = "HWP Document File V3.00 \u001A\u0001\u0002\u0003\u0004\u0005"
            .getBytes();

    private DocInfo docinfo;
    private byte[] docsummary;

    private byte[] infoblock;

    private List<byte[]> fonts;

    private int stylesize;
    private byte[] style;
    private List<Paragraph> paralist;
    private List<AddionalInfo> addionlist;
    
    private byte[] extra;

    /**
     * constructor
     */
    public Hwp3Document() {
    	this.docsummary = new byte[1008];
    	this.fonts = new ArrayList<byte[]>();
        this.paralist = new ArrayList<Paragraph>();
        this.addionlist = new ArrayList<AddionalInfo>();
    }
    
    
    /**
     * 
     * @param file a java.io.File to be read
     * @return true if file starts with the HWP v3 signature, else false.
     * @throws Exception if the file cannot be opened
     */
    public boolean isValidFileType( File file ) throws Exception {
        InputStream input = new FileInputStream(file);
        boolean valid = false;

        try {
            byte[] buf = new byte[ HWP_V3_SIGNATURE.length ];
            int read = input.read(buf);

            if ( read < HWP_V3_SIGNATURE.length) {
                return false;
            }
            if ( Arrays.equals( HWP_V3_SIGNATURE, buf) ) {
                valid = true;
            }
        } catch ( IOException e) {
            log.warn("파일정보 확인 중 오류. HWP 포맷이 아닌 것으로 간주함", e);

        } finally {
            try {
                input.close();
            } catch(IOException e) {
                log.warn("exception while file.close",e);
            }
        }
        return valid;
    }
    
    @Override
    public void readDocument(File file) throws Exception {
        
        log.debug( "[START] {}", file.getName() );
        
        InputStream fis = new FileInputStream(file);
        
        LittleEndianInputStream input = new LittleEndianInputStream(fis);
        
        try {
            if( ! isValidFileType(file) ) {
                return;
            }
            
            input.skip( HWP_V3_SIGNATURE.length );
            this.docinfo = new DocInfo(input);
            IOUtils.readFully(input, this.docsummary);

            log.debug("",this.docinfo.getInfoBlockSize() );
            log.debug("",this.docinfo.isEncrypt() );
            log.debug("",this.docinfo.isCompressed() );

            if( this.docinfo.getInfoBlockSize() > 0 ) {
                this.infoblock = new byte[this.docinfo.getInfoBlockSize()];
                IOUtils.readFully(input, this.infoblock);
            }
            
            if( this.docinfo.isEncrypt() ) {
                throw new IOException("암호화된 문서는 해석할 수 없습니다");
            }

            if( this.docinfo.isCompressed() ) {
                // 본문을 모두 풀어 둔다: InflaterInputStream.available() 은 끝에서도 1 을 줄 수 있다
                input = new LittleEndianInputStream ( new ByteArrayInputStream(
                        IOUtils.toByteArray(new InflaterInputStream(fis, new Inflater(true))) ) );
                fis.close();
            }
            
            ////////////////////////////////////////////////////////////////////////
            //
            //  파일 정보 읽기 
            //
            ////////////////////////////////////////////////////////////////////////
            int fontstylesize;
            byte[] font;
            for( int ii = 0; ii < 7; ii++) {
	            fontstylesize = input.readUnsignedShort();
	            log.debug("font style size : {}", fontstylesize );
	            font = new byte[fontstylesize * 40 ];
	            IOUtils.readFully(input, font);
	            this.fonts.add(font);
            }
            
            this.stylesize = input.readUnsignedShort();
            log.debug("style size : {}", this.stylesize );
            
            this.style = new byte[this.stylesize * 238 ];
            IOUtils.readFully(input, this.style);

        
            ////////////////////////////////////////////////////////////////////////
            //
            //  본문 정보 읽기 
            //
            ////////////////////////////////////////////////////////////////////////
            Paragraph para = new Paragraph(input);
            while( ! para.isEmpty() ) {
                this.paralist.add( para );
                para = new Paragraph(input);
            }
            this.paralist.add( para );
            
            
            ////////////////////////////////////////////////////////////////////////
            //
            //  추가 정보 읽기 
            //
            ////////////////////////////////////////////////////////////////////////
            if( input.available() > 0 ) {
                AddionalInfo addioninfo = new AddionalInfo(input);
                while( ! addioninfo.isEmpty() ) {
                    this.addionlist.add( addioninfo );
                    addioninfo = new AddionalInfo(input);
                }
                this.addionlist.add( addioninfo );
            }
            
        } 
        finally {
            try {
                input.close();
            } catch(IOException e) {
                log.warn("exception while file.close",e);
            }
        }
	}
    
    @Override
    public String getText() throws IOException {
        String result = "";
        
        for( Paragraph para : this.paralist ) {
            result = result + para.getText();
        }
        
        return result;
    }
	
    @Override
    public ArrayList<CheckResult> match(PatternMatcher matcher) {
        ArrayList<CheckResult> checkresult;
        try {
            String text = this.getText();
            checkresult = matcher.match(text);
            
        } catch (IOException e) {
            log.error("Error",e);
            checkresult = null;
        }
        return checkresult;
    }
	
    @Override
    public boolean replace(PatternMatcher pm) throws IOException {
        boolean replaced = false;
        for( Paragraph para : this.paralist ) {
            replaced |= para.replace( pm );
        }
        
        return replaced;
    }
	
    @Override
    public void write(OutputStream out) throws IOException {
        
        // signature 기록
        out.write( Hwp3Document.HWP_V3_SIGNATURE );
        // document info 기록
        out.write( this.docinfo.getData() );
        // document information 기록
        out.write( this.docsummary );
        
        // info block 기록
        if( this.docinfo.getInfoBlockSize() > 0 ) {
	        out.write( this.infoblock );
        }
        
        // 압축 문서 처리 (직접 만든 Deflater 는 스트림을 닫아도 끝나지 않으므로 닫은 뒤 끝낸다)
        Deflater deflater = null;
        if( this.docinfo.isCompressed() ) {
            deflater = new Deflater(Deflater.BEST_SPEED, true);
            out = new DeflaterOutputStream( out, deflater );
        }

        // 글꼴 기록
        for( int ii = 0; ii < 7; ii++) {
            LittelEndianWriter.putShort( out, (short)( this.fonts.get(ii).length / 40));
	        out.write( this.fonts.get(ii) );
        }
        
        // 문단 스타일 정보 기록
        LittelEndianWriter.putShort( out, (short)this.stylesize);
        out.write( this.style );
        
        // 본문 기록
        for( Paragraph para : this.paralist ) {
            para.write( out );
        }
        
        // 추가 정보 기록
        for( AddionalInfo block : this.addionlist ) {
            block.write( out );
        }
        
        out.flush();
        out.close();
        if( deflater != null ) {
            deflater.end();
        }
        out = null;
        System.gc();
    }

    @Override
    public void close() throws IOException {
        // NOP (해제된 자원 없음)
    }
}
