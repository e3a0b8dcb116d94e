/*
 * Copies bytes between ByteBuffers without overflowing the destination, and creates zero-capacity
 * buffers.
 */
package org.egret.java_websocket.util;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteBufferUtils {

    private ByteBufferUtils(){
        // disable to new ByteBufferUtils.
    }

    public static int transferByteBuffer(ByteBuffer source, ByteBuffer dest){
        if(source == null || dest == null){
            throw new IllegalArgumentException();
        }
        int max = source.remaining();
        int dremaining = dest.remaining();
        // If dest has less room, the source limit is cut for the copy and then restored. For
        // example, 10 bytes remaining into 4 free copies 4, leaves 6 in source and returns 4.
        // Either buffer being null throws IllegalArgumentException.
        if(max > dremaining){
            max = Math.min(max, dremaining);
            int limit = source.limit();
            ((Buffer) source).limit(source.position() + max);
            dest.put(source);
            ((Buffer) source).limit(limit);
        }else{
            dest.put(source);
        }
        return max;
    }

    public static ByteBuffer getEmptyByteBuffer(){
        return ByteBuffer.allocate(0);
    }
}
