/*
 * Wraps java.io.File for the app's storage: creating its working folders and files, deleting a
 * file or a folder's contents, checking existence and moving files. Most failures come back as a
 * false result or a printed stack trace instead of an exception.
 */
package com.ralviza.zuogecailing.util;

import com.ralviza.zuogecailing.constants.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作
 */
public class FileUtil {

    /**
     * 创建应用的文件夹
     */
    public static void createNewDir() {
        // mkdirs also creates missing parents; its result is ignored, and folders that already
        // exist are left as they are.
        for (String path : new String[]{Constants.WORKS_PATH, Constants.TEMP_PATH, Constants.BACKDROP_PATH,
                Constants.RingFile, Constants.CACHE_PATH}) {
            new File(path).mkdirs();
        }
    }

    public static boolean createNewFile(String path) {
        File file = new File(path);
        try {
            // Parents are made first because createNewFile throws IOException when the folder is
            // missing; an existing file counts as success and is left untouched.
            file.getParentFile().mkdirs();
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean delFile(String path) {
        if (ValidateUtil.isEmptyString(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /**
     * 删除文件夹中的全部内容，文件夹本身保留
     */
    public static void deleteDir(String path) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Subfolders are emptied first because File.delete removes a folder only when it is
            // empty.
            if (file.isDirectory()) {
                deleteDir(file.getPath());
            }
            file.delete();
        }
    }

    /**
     * 地址中最后一个 "/" 之后的文件名
     */
    public static String getFileName(String url) {
        // Without a slash, lastIndexOf gives -1 and the whole string comes back; e.g. "a/b/c.mp3"
        // gives "c.mp3".
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public static boolean isNotExists(String path) {
        return ValidateUtil.isEmptyString(path) || !new File(path).exists();
    }

    /**
     * 移动文件，跨文件系统时复制后删除原文件
     */
    public static boolean renameFile(String from, String to) {
        File src = new File(from);
        File dest = new File(to);
        if (!src.exists()) {
            return false;
        }
        dest.getParentFile().mkdirs();
        // renameTo is tried first as a cheap move; across file systems it returns false, and the
        // byte copy below takes over before the source is deleted.
        if (src.renameTo(dest)) {
            return true;
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return src.delete();
    }
}
