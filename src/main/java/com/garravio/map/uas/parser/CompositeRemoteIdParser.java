/*
 * Turns a raw radio frame into an operation ID frame by trying decoders in a fixed order and
 * returning the first non-null result. The ODID parser goes first. The real bitmap-packet parser
 * comes next, but only for some payload kinds. The injected fallback parser is used only for demo
 * or external sources. Anything still unparsed is handed to UasDetectionRules.candidate.
 */
package com.garravio.map.uas.parser;

import com.garravio.map.uas.domain.UasOperationModels;
import com.garravio.map.uas.radio.RawFrame;

public final class CompositeRemoteIdParser implements Gb46750Parser {
    private final OdidParser odidParser = new OdidParser();
    private final Gb46750Parser gbParserReal = new Gb46750ParserReal();
    private final Gb46750Parser gbParserFallback;

    public CompositeRemoteIdParser(Gb46750Parser gbParserFallback) {
        this.gbParserFallback = gbParserFallback;
    }

    public CompositeRemoteIdParser() {
        this(new SimpleGb46750Parser());
    }

    @Override
    public UasOperationModels.OperationIdFrame parse(RawFrame frame) throws ParseException {
        if (frame == null) {
            return null;
        }
        // Any failure from the ODID parser, including a Throwable, is swallowed so the frame can
        // still reach the later stages.
        try {
            UasOperationModels.OperationIdFrame parsed = odidParser.parse(frame);
            if (parsed != null) {
                return parsed;
            }
        } catch (Throwable ignored) {
        }

        // The real parser skips ODID transport frames, radio observations and Wi-Fi vendor IE
        // payloads; exceptions it throws propagate to the caller.
        if (gbParserReal != null
                && !UasDetectionRules.isOdidTransport(frame)
                && frame.getPayloadType() != RawFrame.PayloadType.RADIO_OBSERVATION
                && frame.getPayloadType() != RawFrame.PayloadType.WIFI_VENDOR_IE) {
            UasOperationModels.OperationIdFrame parsed = gbParserReal.parse(frame);
            if (parsed != null) {
                return parsed;
            }
        }

        if (gbParserFallback != null) {
            // For these sources the fallback's result is returned as is, even when it is null.
            if (frame.getSource() == RawFrame.Source.DEMO
                    || frame.getSource() == RawFrame.Source.EXTERNAL) {
                return gbParserFallback.parse(frame);
            }
        }

        return UasDetectionRules.candidate(frame);
    }
}
