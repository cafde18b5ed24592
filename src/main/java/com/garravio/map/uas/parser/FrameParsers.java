/*
 * Groups three callback interfaces for identity, location and status data. Each reads a payload
 * from a given offset and writes the decoded values into a shared OperationIdFrame builder. The
 * holder class cannot be instantiated.
 */
package com.garravio.map.uas.parser;

import com.garravio.map.uas.domain.UasOperationModels;

public final class FrameParsers {
    private FrameParsers() {
    }

    public interface IdentityFrameParser {
        void parseIdentity(byte[] payload, int offset, UasOperationModels.OperationIdFrame.Builder builder);
    }

    public interface LocationFrameParser {
        void parseLocation(byte[] payload, int offset, UasOperationModels.OperationIdFrame.Builder builder);
    }

    public interface StatusFrameParser {
        void parseStatus(byte[] payload, int offset, UasOperationModels.OperationIdFrame.Builder builder);
    }
}
