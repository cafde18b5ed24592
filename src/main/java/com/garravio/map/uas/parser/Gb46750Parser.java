package com.garravio.map.uas.parser;

import com.garravio.map.uas.domain.UasOperationModels;
import com.garravio.map.uas.radio.RawFrame;

/**
 * Decodes one radio frame into an operation-ID frame; null when the frame is not for this parser.
 */
public interface Gb46750Parser {
    UasOperationModels.OperationIdFrame parse(RawFrame frame) throws ParseException;
}
