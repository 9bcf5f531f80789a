/*
 * Linear congruential generator: each rand call advances the seed and returns bits 16 to 30.
 */
package kpic.document.hwpv5;

public class SRand {

	private int random_seed;
	
	public SRand(int seed) {
		random_seed = seed;
	}

	public int rand() {
		random_seed = (random_seed * 214013 + 2531011) & 0xffffffff;
		return (random_seed >> 16) & 0x7fff;
	}
}
