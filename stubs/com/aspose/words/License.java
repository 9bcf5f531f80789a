// Stand-in for com.aspose.words.License as kpic uses it (WordDocument's static block). There is no
// licence here, and nothing is handed on: the check always refuses; WordDocument logs it and goes on.
package com.aspose.words;

import java.io.InputStream;

public class License {

    /**
     * 라이센스 확인 - 항상 거부한다 (stream 이 null 이어도 같다).
     */
    public void setLicense(InputStream stream) {
        throw new IllegalStateException("no licence in this stand-in");
    }
}
