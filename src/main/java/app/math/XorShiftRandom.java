/*
 * Random subclass whose nextLong advances a two-long state by shifts and xors and returns the sum
 * of the new and previous words. Every other draw method derives its result from nextLong, and
 * setSeed spreads one seed over both words through mix.
 */
package app.math;

import java.util.Random;

/**
 * A xorshift random number generator with 128 bits of state.
 */
public class XorShiftRandom extends Random {

    public long seed0;
    public long seed1;

    /** Class constructor. */
    public XorShiftRandom() {
        final Random rnd = new Random();
        setSeed(rnd.nextLong());
    }

    /**
     * First mixing aspect.
     *
     * @param s Value to mix.
     * @return Mixed value.
     */
    public static long mix(long s) {
        s = (s ^ (s >>> 33)) * -49064778989728563L;
        s = (s ^ (s >>> 33)) * -4265267296055464877L;
        s = s ^ (s >>> 33);

        return s;
    }

    /**
     * Returns {@code bits} random bits.
     *
     * @param bits Number of bits to return.
     * @return Up to 32 bits of random data.
     */
    @Override
    public final int next(int bits) {
        long n = nextLong();
        // Keeps the lowest bits bits; for 32 the cast to int covers the full signed range.
        n &= (1L << bits) - 1L;
        return (int)n;
    }

    @Override
    public boolean nextBoolean() {
        return (nextLong() & 1L) != 0L;
    }

    @Override
    public void nextBytes(byte[] bytes) {
        int i = bytes.length;
        // Fills from the end backward, eight bytes per long, low byte first.
        while (i != 0) {
            int n = i < 8 ? i : 8;
            long bits = nextLong();

            while (n-- != 0) {
                bytes[--i] = (byte)bits;
                bits >>= 8;
            }
        }
    }

    @Override
    public double nextDouble() {
        return (nextLong() >>> 11) * (1.0d / (1L << 53));
    }

    @Override
    public float nextFloat() {
        return (float)((nextLong() >>> (64L - 24L)) * (1.0d / (1L << 24)));
    }

    @Override
    public int nextInt() {
        return (int)nextLong();
    }

    @Override
    public int nextInt(int n) {
        if (n > 0L) {
            long bits;
            long l;

            // Draws 63 non-negative bits and retries when (n - 1) + (bits - l) overflows negative,
            // which rejects the top partial block so every residue is equally likely.
            do {
                bits = nextLong() >>> 1L;
                l = bits % n;
            } while ((n - 1L) + (bits - l) < 0L);

            return (int)l;
        } else {
            throw new IllegalArgumentException("n must be positive");
        }
    }

    @Override
    public long nextLong() {
        long s1 = this.seed0;
        final long s0 = this.seed1;

        this.seed0 = s0;
        s1 ^= s1 << 23;

        this.seed1 = (s1 >>> 17)
                ^ (s1 ^ s0)
                ^ (s0 >>> 26);

        return this.seed1 + s0;
    }

    @Override
    public void setSeed(long seed) {
        // mix maps 0 to 0 and is invertible, so replacing a zero seed keeps both words non-zero;
        // an all-zero state would make nextLong return 0 forever.
        final long r0 = mix((seed != 0L) ? seed : Long.MIN_VALUE);
        final long r1 = mix(r0);

        this.seed0 = r0;
        this.seed1 = r1;
    }
}
