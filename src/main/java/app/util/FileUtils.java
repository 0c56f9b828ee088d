package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and folder helpers.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /** Creates the folder (and its parents) when missing and returns it. */
    public static File createDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Copies the folder's whole tree into target, creating folders as needed. Returns false when
     * source is not a folder or a file could not be copied.
     */
    public static boolean copyDirectory(File source, File target) {
        if (source == null || !source.isDirectory()) {
            return false;
        }
        if (!target.exists() && !target.mkdirs()) {
            return false;
        }
        boolean ok = true;
        File[] children = source.listFiles();
        if (children != null) {
            for (File child : children) {
                File dest = new File(target, child.getName());
                if (child.isDirectory()) {
                    ok &= copyDirectory(child, dest);
                } else {
                    try (InputStream in = new FileInputStream(child);
                         OutputStream out = new FileOutputStream(dest)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    } catch (IOException e) {
                        ok = false;
                    }
                }
            }
        }
        return ok;
    }

    /** Total size in bytes of all files under the folder (or of the file itself); 0 when missing. */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /** Free space of the app's internal storage in MiB. */
    public static long getFreeSpaceMb(android.content.Context context) {
        android.os.StatFs stats = new android.os.StatFs(context.getFilesDir().getPath());
        return stats.getAvailableBytes() / 1048576L;
    }

    /** Copies one file's bytes to target (replacing it). Returns false when the copy failed. */
    public static boolean copyFile(File source, File target) {
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The whole file as UTF-8 text. */
    public static String readString(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** Writes text as UTF-8, replacing the file's content; missing parent folders are made. */
    public static void writeString(File file, String text) throws IOException {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    /**
     * Copies the stream into the file and closes the stream. Stops when cancelled[0] becomes true.
     * Returns true only when the whole stream was written.
     */
    public static boolean writeStream(File file, InputStream in, boolean[] cancelled) throws IOException {
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                if (cancelled != null && cancelled[0]) {
                    return false;
                }
                out.write(buffer, 0, n);
            }
            return true;
        }
    }

    /** Copies the whole input stream to the output stream, then closes both. */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        try (InputStream input = in; OutputStream output = out) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
        }
    }

    /** Copies source to target when source exists; returns false (never throws) when it didn't. */
    public static boolean tryCopyFile(File source, File target) {
        if (source == null || target == null || !source.isFile()) {
            return false;
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return copyFile(source, target);
    }

    /**
     * Deletes the file at path (a null or empty path does nothing); with recursive, a folder is
     * deleted with its contents. Returns whether the path is gone.
     */
    public static boolean deleteExternalFile(String path, boolean recursive) {
        if (path == null || path.isEmpty()) {
            return true;
        }
        File file = new File(path);
        if (recursive && file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteExternalFile(child.getPath(), true);
                }
            }
        }
        return !file.exists() || file.delete();
    }

    /** Deletes the file, or the folder with everything in it. Missing files are ignored. */
    public static void deleteRecursive(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        file.delete();
    }

    /**
     * Adds to out every file under root (root itself when it is a file) whose name ends with one
     * of the two extensions, ignoring case, and is not in skipNames. Hidden entries are skipped.
     */
    public static void collectFilesByExtension(File root, String ext1, String ext2,
                                               java.util.List<File> out, java.util.Set<String> skipNames) {
        if (root == null || root.getName().startsWith(".")) {
            return;
        }
        if (root.isDirectory()) {
            File[] children = root.listFiles();
            if (children != null) {
                for (File child : children) {
                    collectFilesByExtension(child, ext1, ext2, out, skipNames);
                }
            }
            return;
        }
        String name = root.getName();
        String lower = name.toLowerCase(java.util.Locale.US);
        if ((lower.endsWith(ext1) || lower.endsWith(ext2)) && (skipNames == null || !skipNames.contains(name))) {
            out.add(root);
        }
    }
}
