/*
 * Reads the build's channel name from the app's own APK file. It scans the zip entries in order
 * and returns the text after META-INF/channel_ in the first matching name. It returns an empty
 * string when no entry matches or the file cannot be opened.
 */
package com.lanrodex.comm;

import android.content.Context;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ManifestUtil {
    private static final String CHANNEL_PREFIX = "META-INF/channel_";

    // The packing tool marks a QUICK build's APK with an empty entry META-INF/channel_<name>.
    public static String getChannel(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            Enumeration<? extends ZipEntry> entries = apk.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(CHANNEL_PREFIX)) {
                    // For example, META-INF/channel_JFYD150 gives JFYD150, and an entry named
                    // exactly META-INF/channel_ gives the empty string.
                    return name.substring(CHANNEL_PREFIX.length());
                }
            }
        } catch (IOException e) {
            return "";
        }
        return "";
    }
}
