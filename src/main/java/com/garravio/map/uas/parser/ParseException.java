package com.garravio.map.uas.parser;

/**
 * A frame that looked like this parser's format but could not be decoded.
 */
public class ParseException extends Exception {
    public ParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
