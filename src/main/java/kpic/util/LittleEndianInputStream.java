package kpic.util;

import java.io.InputStream;

import org.apache.commons.io.input.SwappedDataInputStream;

/**
 * <pre>
 * little-endian 값을 읽는 입력 스트림 (HWP 문서 구조 해석용)
 * readUnsignedByte, readUnsignedShort, readInt 는 SwappedDataInputStream 의 것을 쓴다.
 * </pre>
 */
public class LittleEndianInputStream extends SwappedDataInputStream {

    /**
     * Values come out low byte first, matching LittelEndianWriter.
     */
    public LittleEndianInputStream(InputStream input) {
        super(input);
    }
}
