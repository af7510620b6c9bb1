package com.belsavik.app.visualvalidation;

/**
 * A visual validation seed and the packed date from which it applies.
 */
public final class SeedEntry {
    private final byte[] seed;
    private final short start;

    public SeedEntry(byte[] seed, short start) {
        this.seed = seed;
        this.start = start;
    }

    public final byte[] getSeed() {
        return seed;
    }

    public final short getStart() {
        return start;
    }
}
