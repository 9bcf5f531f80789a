// Stand-in for com.aspose.words.IReplacingCallback as kpic uses it: Range.replace calls it for
// each match; the replacement is done through Apache POI (see Document).
package com.aspose.words;

public interface IReplacingCallback {

    /**
     * 검출 위치마다 호출된다. 0 을 반환하면 setReplacement 로 준 문자열로 치환한다.
     */
    int replacing(ReplacingArgs args) throws Exception;
}
