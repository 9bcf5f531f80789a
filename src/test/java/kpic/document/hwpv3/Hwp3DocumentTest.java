package kpic.document.hwpv3;

import static kpic.util.LittelEndianWriter.putShort;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import kpic.PrivacyCheck;
import kpic.document.KpDocumentFactory;
import kpic.document.hwpv5.Hwp5Document;
import kpic.util.HncMap;

import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * HWP 3 문서의 검출, 마스킹, 텍스트 추출과 HNC 문자 코드
 */
class Hwp3DocumentTest {

    @TempDir
    Path dir;

    // 문단: 문단 모양, 줄 1 개, 글자들, (cell 이 있으면) 상자 0x10 과 그 안의 셀 문단, 문단 끝 0x0D
    static void para(OutputStream o, String text, String cell) throws IOException {
        o.write(0);
        putShort(o, (short) (text.length() + (cell == null ? 1 : 5)));
        putShort(o, (short) 1);
        o.write(new byte[1 + 37 + 187 + 14]);
        for (String c : text.split("")) {
            putShort(o, (short) HncMap.getCode(c));
        }
        if (cell != null) {
            putShort(o, (short) 0x10);
            o.write(new byte[16]);
            para(o, cell, null);
            o.write(new byte[43]); // 빈 문단
        }
        putShort(o, (short) 0x0D);
    }

    @ParameterizedTest
    @ValueSource(booleans = { false, true })
    void masksBodyAndBox(boolean compressed) throws Exception {
        Path file = dir.resolve("a.hwp");
        try (OutputStream f = Files.newOutputStream(file)) {
            f.write("HWP Document File V3.00 \u001A\u0001\u0002\u0003\u0004\u0005".getBytes());
            byte[] info = new byte[128 + 1008]; // 문서 정보, 요약
            info[124] = (byte) (compressed ? 1 : 0);
            f.write(info);
            OutputStream o = compressed ? new DeflaterOutputStream(f, new Deflater(9, true)) : f;
            o.write(new byte[16]); // 글꼴 7 종, 스타일 0 개
            para(o, "홍길동 900101-1234567 입니다", null);
            para(o, "표 ", "연락처 010-1234-5678");
            o.write(new byte[43]);
            o.close();
        }
        PrivacyCheck pc = new PrivacyCheck(dir.toString(), "p_", "_s", false);

        assertEquals(2, pc.check(file.toString(), false).get(0).getCheckCount());
        assertTrue(pc.replace(file.toString(), false));
        assertEquals("홍길동 ******-******* 입니다\n표     연락처 ***-****-****\n\n",
                pc.getText(dir.resolve("p_a_s.hwp").toString(), false).get(0).getText());
    }

    @Test
    void hwp5FileGoesToHwp5Document() throws Exception {
        Path file = dir.resolve("b.hwp");
        try (POIFSFileSystem fs = new POIFSFileSystem(); OutputStream o = Files.newOutputStream(file)) {
            fs.createDocument(new ByteArrayInputStream(new byte[256]), "FileHeader");
            fs.writeFilesystem(o);
        }
        assertInstanceOf(Hwp5Document.class, KpDocumentFactory.getKpDocment(file.toString()));
    }

    @Test
    void hncCodeOfSyllables() {
        assertEquals("한", HncMap.convert(0xD065));
        assertEquals(0xD065, HncMap.getCode("한"));
        assertEquals("가", HncMap.convert(0x8861));
        assertEquals(0x8861, HncMap.getCode("가"));
    }
}
