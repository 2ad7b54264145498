package com.netease.nimlib.sdk.misc;

import android.content.Context;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimStandIn;
import com.netease.nimlib.sdk.StandInFuture;

import java.io.File;
import java.util.List;

/**
 * Stand-in for the NIM IM SDK's MiscService (not served by any registry): sizes and clears the SDK's
 * file cache, one folder per type under the app cache dir (cache/nim/&lt;type&gt;). Times bound the
 * files' modification time in ms; 0 means unbounded.
 */
public class MiscService {

    public static File cacheDir(Context context, DirCacheFileType type) {
        return new File(context.getCacheDir(), "nim/" + type.name().toLowerCase());
    }

    public InvocationFuture<Long> getSizeOfDirCache(List<DirCacheFileType> types, long startTime, long endTime) {
        return new StandInFuture<>(() -> walk(types, startTime, endTime, false));
    }

    public InvocationFuture<Void> clearDirCache(List<DirCacheFileType> types, long startTime, long endTime) {
        return new StandInFuture<>(() -> {
            walk(types, startTime, endTime, true);
            return null;
        });
    }

    private static long walk(List<DirCacheFileType> types, long start, long end, boolean delete) {
        long size = 0;
        for (DirCacheFileType type : types) {
            size += walk(cacheDir(NimStandIn.context, type), start, end, delete);
        }
        return size;
    }

    private static long walk(File dir, long start, long end, boolean delete) {
        File[] files = dir.listFiles();
        long size = 0;
        if (files == null) {
            return 0;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                size += walk(f, start, end, delete);
            } else if ((start == 0 || f.lastModified() >= start) && (end == 0 || f.lastModified() <= end)) {
                size += f.length();
                if (delete) {
                    f.delete();
                }
            }
        }
        return size;
    }
}
