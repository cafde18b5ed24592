package com.garravio.map.uas.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garravio.map.uas.domain.UasOperationModels.OperationIdFrame;
import com.garravio.map.uas.radio.RawFrame;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Gb46750ParserRealTest {

    /** Items 8 (lon, lat) and 20 (sender timestamp), no unique id (item 1). */
    private static OperationIdFrame parse(int latE7, long receivedAt) throws ParseException {
        ByteBuffer packet = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN)
                .put(new byte[]{(byte) 0xFF, 0x21, 14, 0x01, (byte) 0x81, 0x04})
                .putInt(1089483000).putInt(latE7).putInt(123456).putShort((short) 0);
        return new Gb46750ParserReal().parse(new RawFrame(packet.array(), receivedAt, 0,
                RawFrame.Source.EXTERNAL, null, RawFrame.PayloadType.EXTERNAL_FRAME));
    }

    @Test
    public void packetWithoutIdKeepsOneIdAndTheReceiveTimeAndRejectsLatitudeOver90() throws Exception {
        OperationIdFrame first = parse(342619000, 1_000L);
        OperationIdFrame second = parse(342619000, 2_000L);
        assertEquals("GB-EXTERNAL", first.uasId);
        assertEquals(first.uasId, second.uasId);
        assertEquals(2_000L, second.timestampMillis);
        assertEquals(34.2619, first.latitude, 1e-9);

        OperationIdFrame far = parse(950000000, 3_000L);
        assertNull(far.latitude);
        assertEquals(108.9483, far.longitude, 1e-9);
    }
}
