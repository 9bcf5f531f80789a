// Stand-in for com.aspose.cells.License as kpic uses it (ExcelDocument): no licence is ever
// accepted, so the caller logs the refusal and goes on unlicensed. Hands nothing on.
package com.aspose.cells;

import java.io.InputStream;

public class License {

    /** 라이선스 등록: 어떤 스트림이든 (null 포함) 거부한다. */
    public void setLicense(InputStream stream) {
        // Even a valid licence is refused, unlike Aspose.Cells.
        throw new IllegalStateException("no licence in this stand-in");
    }
}
