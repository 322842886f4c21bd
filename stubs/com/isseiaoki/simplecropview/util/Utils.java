/*
 * Stand-in for SimpleCropView (com.isseiaoki.simplecropview), which is not served here: a small
 * working crop view with only the members that this app calls.
 */
package com.isseiaoki.simplecropview.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Utils {

    /**
     * Returns the picked document's Uri, keeping the read/write access the picker granted when it
     * is persistable, so that the Uri can still be opened later.
     */
    public static Uri ensureUriPermission(Context context, Intent intent) {
        Uri uri = intent.getData();
        int grant = intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (uri != null && grant != 0 && (intent.getFlags() & Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) != 0) {
            try {
                context.getContentResolver().takePersistableUriPermission(uri, grant);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return uri;
    }
}
