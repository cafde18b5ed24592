/*
 * Holds a frame header's version, frame type and payload length, each set once by the constructor.
 */
package com.garravio.map.uas.parser;

public final class FrameHeader {
    public final int version;
    public final int frameType;
    public final int payloadLength;

    public FrameHeader(int version, int frameType, int payloadLength) {
        this.version = version;
        this.frameType = frameType;
        this.payloadLength = payloadLength;
    }
}
