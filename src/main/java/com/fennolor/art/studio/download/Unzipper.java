/*
 * Runs in the background: reads the whole archive, checks its header, derives a key by hashing the
 * given string, and decrypts and authenticates the rest with AES-GCM. It then writes each zip file
 * entry flat into the folder and deletes the archive. The sorted list of written paths, or null,
 * goes to the listener in onPostExecute.
 */
package com.fennolor.art.studio.download;

import com.fennolor.art.studio.task.BaseAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts a downloaded pack archive ({@code execute(key, folder, name)}: the file folder + name) and unzips
 * it into the folder. Archive format: "PKIO", a 12-byte IV, then the zip encrypted with AES-GCM under the
 * SHA-256 of the key. A file without that header is no archive: the success flag is set and it stays as it is.
 */
public class Unzipper extends BaseAsyncTask<String, Void, List<String>> {

    public interface UnzipCallback {
        void onUnzipped(List<String> images);

        void onUnzipFailed();
    }

    static final byte[] MAGIC = "PKIO".getBytes(StandardCharsets.US_ASCII);

    /**
     * setSuccessFlag replaces this flag, so the caller can read whether a file without the header
     * was seen.
     */
    private AtomicBoolean success = new AtomicBoolean();
    private UnzipCallback listener;

    public void setSuccessFlag(AtomicBoolean success) {
        this.success = success;
    }

    public void setListener(UnzipCallback listener) {
        this.listener = listener;
    }

    @Override
    protected List<String> doInBackground(String... params) {
        // This is plain string joining, so the folder path must end with a separator, e.g.
        // "/data/p/" + "x.io".
        File archive = new File(params[1] + params[2]);
        try {
            byte[] data = Files.readAllBytes(archive.toPath());
            if (data.length < MAGIC.length || !Arrays.equals(Arrays.copyOf(data, MAGIC.length), MAGIC)) {
                success.set(true);
                return null;
            }
            byte[] key = MessageDigest.getInstance("SHA-256").digest(params[0].getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new GCMParameterSpec(128, data, MAGIC.length, 12));
            // A wrong key or altered bytes fail the tag check with a GeneralSecurityException,
            // which is caught below.
            byte[] zip = cipher.doFinal(data, MAGIC.length + 12, data.length - MAGIC.length - 12);
            List<String> files = new ArrayList<>();
            try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
                for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                    if (entry.isDirectory()) {
                        continue;
                    }
                    // Entry paths are cut to their last name, so every file lands directly in the
                    // folder; entries with the same last name write the same file.
                    File out = new File(params[1], new File(entry.getName()).getName());
                    try (OutputStream os = new FileOutputStream(out)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            os.write(buf, 0, n);
                        }
                    }
                    files.add(out.getAbsolutePath());
                }
            }
            archive.delete();
            Collections.sort(files);
            return files;
        } catch (IOException | GeneralSecurityException e) {
            // On any read, decrypt or write failure the archive is deleted and null reports
            // failure; files already written stay.
            archive.delete();
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<String> files) {
        // Null reaches onUnzipFailed both for a file without the header (success flag set) and for
        // a failure. The listener tells them apart by the flag shared through setSuccessFlag.
        if (files != null) {
            listener.onUnzipped(files);
        } else {
            listener.onUnzipFailed();
        }
    }
}
