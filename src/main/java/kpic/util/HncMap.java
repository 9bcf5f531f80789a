package kpic.util;

import org.apache.commons.lang3.ArrayUtils;

/**
 * <pre>
 * HWP 3 (HNC) 문자 코드와 문자 사이의 변환.
 * 0x80 미만은 ASCII, 한글 음절은 조합형 코드(bit 15, 초성 bit 14-10, 중성 bit 9-5, 종성 bit 4-0)로
 * 유니코드 음절(U+AC00~U+D7A3)과 계산으로 오간다. 한자, 기호 등 그 밖의 코드는 대응 문자가 없다.
 * </pre>
 */
public class HncMap {

    // 유니코드 음절 순서의 조합형 중성, 종성 코드 (초성은 코드 2~20 이 순서대로 대응)
    private static final int[] JUNG = { 3, 4, 5, 6, 7, 10, 11, 12, 13, 14, 15, 18, 19, 20, 21, 22, 23, 26, 27, 28, 29 };
    private static final int[] JONG = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17,
            19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29 };

    /**
     * @param code HWP 3 문자 코드
     * @return 코드의 문자, 대응 문자가 없으면 null
     */
    public static String convert(int code) {
        if (code < 0x80) {
            return String.valueOf((char) code);
        }
        // Initial codes 2 to 20 map to 0 to 18. Anything outside that range is rejected below.
        int cho = ((code >> 10) & 0x1F) - 2;
        int jung = ArrayUtils.indexOf(JUNG, (code >> 5) & 0x1F);
        int jong = ArrayUtils.indexOf(JONG, code & 0x1F);
        // Codes missing from JUNG or JONG give index -1 and so no character.
        if ((code & 0x8000) == 0 || cho < 0 || cho > 18 || jung < 0 || jong < 0) {
            return null;
        }
        // Example: 0xD065 gives initial 20-2=18, medial code 3 at index 0 and final code 5 at
        // index 4. 0xAC00+(18*21+0)*28+4 = U+D55C "한".
        return String.valueOf((char) (0xAC00 + (cho * 21 + jung) * 28 + jong));
    }

    /**
     * @param character 문자 (첫 글자만 본다)
     * @return 문자의 HWP 3 코드, ASCII 도 한글 음절도 아니면 빈칸(0x20)
     */
    public static int getCode(String character) {
        // An empty string throws StringIndexOutOfBoundsException.
        char c = character.charAt(0);
        int n = c - 0xAC00;
        if (c < 0x80) {
            return c;
        }
        // 11171 is 0xD7A3 - 0xAC00, the last syllable.
        if (n < 0 || n > 11171) {
            return ' ';
        }
        // 588 = 21*28 syllables per initial. For "한", n = 10588: 10588/588 = 18 gives initial code
        // 20, medial JUNG[0] = 3, final JONG[4] = 5. The result is 0xD065.
        return 0x8000 | (n / 588 + 2) << 10 | JUNG[n / 28 % 21] << 5 | JONG[n % 28];
    }
}
