/*
 * Checks that ByteBufferUtils.transferByteBuffer copies from the source's position only as many
 * bytes as the destination can hold, advances the source by that count and refuses a null buffer.
 * The helper written reads back what a transfer put into a destination.
 */
package org.egret.java_websocket.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.nio.ByteBuffer;

import org.junit.Test;

public class ByteBufferUtilsTest {
    /**
     * Reads the bytes from index 0 up to the destination's current position, flipping it first so
     * get starts at 0. The buffer is left flipped and is no longer fit for writing.
     */
    private static byte[] written(ByteBuffer dest) {
        byte[] bytes = new byte[dest.position()];
        dest.flip();
        dest.get(bytes);
        return bytes;
    }

    @Test
    public void transferCopiesWhatFitsFromTheSourcePosition() {
        ByteBuffer whole = ByteBuffer.allocate(8);
        assertEquals(3, ByteBufferUtils.transferByteBuffer(ByteBuffer.wrap(new byte[]{1, 2, 3}), whole));
        assertArrayEquals(new byte[]{1, 2, 3}, written(whole));

        // The destination holds 2 of the 3 source bytes, so the count returned is 2 and not the
        // source's length.
        ByteBuffer capped = ByteBuffer.allocate(2);
        assertEquals(2, ByteBufferUtils.transferByteBuffer(ByteBuffer.wrap(new byte[]{1, 2, 3}), capped));
        assertArrayEquals(new byte[]{1, 2}, written(capped));

        // The source starts at index 4 and the destination fits 3 bytes, so bytes 4, 5 and 6 are
        // copied. The source is left at position 7 with 3 bytes remaining.
        ByteBuffer source = ByteBuffer.wrap(new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9});
        source.position(4);
        ByteBuffer partly = ByteBuffer.allocate(3);
        assertEquals(3, ByteBufferUtils.transferByteBuffer(source, partly));
        assertArrayEquals(new byte[]{4, 5, 6}, written(partly));
        assertEquals(7, source.position());
        assertEquals(3, source.remaining());
    }

    @Test
    public void aNullBufferIsRefused() {
        assertThrows(IllegalArgumentException.class, () -> ByteBufferUtils.transferByteBuffer(null, ByteBuffer.allocate(1)));
        assertThrows(IllegalArgumentException.class, () -> ByteBufferUtils.transferByteBuffer(ByteBuffer.allocate(1), null));
    }
}
