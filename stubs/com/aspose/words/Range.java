// Stand-in for com.aspose.words.Range as kpic uses it: pattern replacement over every paragraph
// (body and table cells) of a Document; the paragraphs are read and changed through Apache POI.
package com.aspose.words;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Range {

    private final Document doc;

    Range(Document doc) {
        this.doc = doc;
    }

    /**
     * 문단마다 pattern 을 찾아 callback 이 준 문자열로 바꾼다. 검색은 문단의 원래 텍스트에서 하고,
     * 길이가 달라진 만큼은 delta 로 보정한다. forward 는 쓰지 않는다 (항상 앞에서부터).
     *
     * @return 치환 건수
     */
    public int replace(Pattern pattern, IReplacingCallback callback, boolean forward) throws Exception {
        int count = 0;

        for (int i = 0; i < doc.paragraphCount(); i++) {
            Matcher m = pattern.matcher(doc.paragraphText(i));
            int delta = 0;

            while (m.find()) {
                ReplacingArgs args = new ReplacingArgs(m);

                // A non-zero return only skips this match; Aspose's STOP would end the whole
                // search.
                if (callback.replacing(args) != 0 || args.replacement == null) {
                    continue;
                }
                doc.replace(i, m.start() + delta, m.end() + delta, args.replacement);
                delta += args.replacement.length() - (m.end() - m.start());
                count++;
            }
        }
        return count;
    }
}
