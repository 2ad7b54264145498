package com.hjq.permissions;

import android.Manifest;

/** Stand-in for XXPermissions' Permission constants (not served by any registry): the groups the app asks for. */
public final class Permission {

    private Permission() {
    }

    public static final class Group {
        private Group() {
        }

        public static final String[] STORAGE = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
