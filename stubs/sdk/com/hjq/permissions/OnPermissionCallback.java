package com.hjq.permissions;

import java.util.List;

/** Stand-in for XXPermissions' OnPermissionCallback (not served by any registry): the outcome of a request. */
public interface OnPermissionCallback {

    /** @param all true when every requested permission is granted */
    void onGranted(List<String> permissions, boolean all);

    /** @param never true when some of them were denied for good ("don't ask again") */
    void onDenied(List<String> permissions, boolean never);
}
