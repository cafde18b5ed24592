// Stand-in for the Tencent MID library's MidEntity (a holder of one mid).
package com.tencent.mid.api;

import com.tencent.mid.util.Util;

public class MidEntity {
    private final String mid;

    public MidEntity(final String mid) {
        this.mid = mid;
    }

    public String getMid() {
        return mid;
    }

    public boolean isMidValid() {
        return Util.isMidValid(mid);
    }
}
