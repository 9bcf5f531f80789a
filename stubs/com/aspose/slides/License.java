/*
 * Stand-in for com.aspose.slides.License as kpic uses it (PptDocument): no licence is ever
 * accepted, so the caller logs the refusal and goes on unlicensed. Hands nothing on.
 */
package com.aspose.slides;

import java.io.InputStream;

public class License {

	/** 라이선스 확인: 항상 거절한다 (스트림과 무관, null 포함). */
	public void setLicense(InputStream in) {
		throw new IllegalStateException("No licence is accepted by this stand-in");
	}
}
