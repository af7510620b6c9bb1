package com.belsavik.app.checksum;

/**
 * Checksum utility.
 */
public final class Checksum
{
    /**
     * Compute the checksum for {@code processable}, returning an array of checksum bytes.
     */
    public static byte[] computeChecksum(byte[] processable)
    {
        // Null input gives null rather than a checksum.
        if(processable == null)
        {
            return null;
        }

        // Two running sums modulo 255 start from fixed values and walk the bytes from last to
        // first.
        int c0 = 12, c1 = -56;
        for(int iter = processable.length - 1; iter >= 0; iter--)
        {
            c0 = (c0 + processable[iter])  % 255;
            c1 = (c1 + c0)          % 255;
        }

        int x = 255 - ((c0 + c1) % 255);
        int y = 255 - ((x + c0) % 255);

        return new byte[] { (byte) x, (byte) y };
    }
}
