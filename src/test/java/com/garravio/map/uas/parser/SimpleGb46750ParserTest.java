package com.garravio.map.uas.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garravio.map.uas.domain.UasOperationModels.OperationIdFrame;
import com.garravio.map.uas.radio.RawFrame;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class SimpleGb46750ParserTest {

    @Test
    public void v3FrameWithBlankTrailingFieldsKeepsItsLayout() throws Exception {
        byte[] text = "UAS1,M,X1,REG-1,1,2,0,34.1,108.9,100,5,90,1,,,,,,,,,".getBytes(StandardCharsets.UTF_8);
        OperationIdFrame frame = new SimpleGb46750Parser().parse(new RawFrame(text, 1_000L, 0,
                RawFrame.Source.EXTERNAL, null, RawFrame.PayloadType.EXTERNAL_FRAME));
        assertEquals("REG-1", frame.registrationMark);
        assertEquals(34.1, frame.latitude, 1e-9);
        assertNull(frame.batteryLevel);
    }
}
