/*
 * Holds a four-part version unpacked from a 32-bit value, one byte per part, from the high byte
 * down.
 */
package kpic.document.hwpv5;

public class HwpVersion {
	int m;
	int n;
	int p;
	int r;


	@Override
	public String toString() {
		return String.format("%d.%d.%d.%d", m, n, p, r);
	}

	/**
	 * Example: 0x05000300 gives 5.0.3.0.
	 */
	public static HwpVersion parseVersion(long longVersion) {
		HwpVersion version = new HwpVersion();
		
		version.m = (int) ((longVersion & 0xff000000L) >> 24);
		version.n = (int) ((longVersion & 0x00ff0000L) >> 16);
		version.p = (int) ((longVersion & 0x0000ff00L) >> 8);
		version.r = (int) (longVersion & 0x000000ffL);
		return version;
	}
}
