// Stand-in for com.aspose.words.ReplacingArgs as kpic uses it: carries one match of Range.replace
// to the callback and the callback's replacement back (the edit itself is done through Apache POI).
package com.aspose.words;

import java.util.regex.Matcher;

public class ReplacingArgs {

    private final Matcher match;
    /** null 이면 치환하지 않는다. */
    String replacement;

    ReplacingArgs(Matcher match) {
        this.match = match;
    }

    /** 문단 텍스트 위에서 이번 검출 위치에 선 Matcher */
    public Matcher getMatch() {
        return match;
    }

    public void setReplacement(String replacement) {
        this.replacement = replacement;
    }
}
