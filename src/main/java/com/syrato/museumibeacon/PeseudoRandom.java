/*
 * Generates pseudo-random numbers with a 48-bit linear congruential step, seed times 0x5DEECE66D
 * plus 11, the same formula as java.util.Random; next(bits) advances the state and returns its top
 * bits, and the public methods build doubles, floats and ints from those bits.
 */
package com.syrato.museumibeacon;

public class PeseudoRandom {
    private long seed;

    private static final long multiplier = 0x5DEECE66DL;
    private static volatile long seedBase = 0;

    public PeseudoRandom(long seed) {
        setSeed(seed);
    }

    public synchronized void setSeed(long seed) {
        this.seed = (seed ^ multiplier) & ((1L << 48) - 1);
    }

    protected synchronized int next(int bits) {
        seed *= multiplier;
        seed += 11;
        seed &= ((1L << 48) - 1);
        return (int) (seed >>> (48 - bits));
    }

    public double nextDouble() {
        return (((long) (next(26)) << 27) + next(27))
                / (double) (1L << 53);
    }

    public float nextFloat() {
        return next(24) / ((float) (1 << 24));
    }

    public int nextInt() {
        return next(32);
    }

    public int nextInt(int n) {
        if (n <= 0)
            throw new IllegalArgumentException("n <= 0: " + n);

        // Powers of two take the high bits directly; for other n, draws whose range would wrap
        // past Integer.MAX_VALUE are rejected so each result in 0..n-1 is equally likely.
        if ((n & -n) == n)
            return (int) ((n * (long) next(31)) >> 31);

        int bits, val;
        do {
            bits = next(31);
            val = bits % n;
        } while (bits - val + n - 1 < 0);
        return val;
    }
}
