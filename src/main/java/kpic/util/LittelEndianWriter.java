package kpic.util;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.io.EndianUtils;

/**
 * <pre>
 * little-endian 값을 출력 스트림에 기록 (HWP 문서 구조 저장용)
 * </pre>
 */
public class LittelEndianWriter {

    /**
     * Low byte first: (short) 0x0D is written as 0D 00.
     */
    public static void putShort(OutputStream out, short value) throws IOException {
        EndianUtils.writeSwappedShort(out, value);
    }

    public static void putInt(OutputStream out, int value) throws IOException {
        EndianUtils.writeSwappedInteger(out, value);
    }
}
