/*
 * Hashes the META-INF part of the installed package file into one MD5 hex string.
 */
package com.fenmetix.libsupersdk.util;

import android.content.Context;

import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class MetaInfMd5Util {

    /**
     * MD5 hex over the names and contents of the META-INF entries of the app's package file, ""
     * when it can't be read.
     */
    public static String initMetaInfoMd5(Context context) {
        try (ZipFile apk = new ZipFile(context.getPackageCodePath())) {
            MessageDigest md5 = EncryptUtil.md5();
            // One 8 KB buffer is reused for every entry, and only the n bytes read each time are
            // hashed.
            byte[] buffer = new byte[8192];
            Enumeration<? extends ZipEntry> entries = apk.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Directories add nothing. Each file under META-INF/ adds its name bytes and then
                // its content, in the zip's entry order, so the same files in a different order
                // give a different hash.
                if (entry.isDirectory() || !entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                md5.update(entry.getName().getBytes("UTF-8"));
                try (InputStream in = apk.getInputStream(entry)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        md5.update(buffer, 0, n);
                    }
                }
            }
            return EncryptUtil.toHex(md5.digest());
        } catch (Exception e) {
            LogUtil.e("META-INF not readable: " + e);
            return "";
        }
    }
}
