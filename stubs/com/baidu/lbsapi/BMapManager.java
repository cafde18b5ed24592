// Stand-in for the Baidu panorama SDK's BMapManager: records the privacy consent; no key server is reached, so the key check fails.
package com.baidu.lbsapi;

import android.content.Context;

public class BMapManager {
    /** Reported to the listener: the key could not be checked. */
    public static final int PERMISSION_UNCHECKED = -1;
    private final Context context;
    private boolean agreed;

    public BMapManager(Context context) { this.context = context; }

    public void setAgreePrivacy(Context context, boolean agree) { agreed = agree; }

    public boolean init(MKGeneralListener listener) {
        if (listener != null) listener.onGetPermissionState(PERMISSION_UNCHECKED);
        return false;
    }
}
