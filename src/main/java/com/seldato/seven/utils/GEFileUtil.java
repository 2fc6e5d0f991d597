/*
 * Provides file helpers for the SDK: writing and reading whole byte arrays, overwriting a file's
 * content, saving a bitmap as a JPEG, and keeping per-event counters in small text files under
 * external storage. `recordData` is built on `readFile` and `writeFileByNewContent`, and both
 * `writeFile` and the body of `getInstance` lock on the `GEFileUtil` class. `readFile`,
 * `recordData` and `saveFile` are instance methods, so callers reach them through `getInstance()`.
 * Failures are logged or printed, never thrown, except for a failed close in `writeFile`.
 */
package com.seldato.seven.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 文件处理工具类
 *
 */
public class GEFileUtil {
    /**
     * Directory for the counter files written by `recordData`. It is resolved once, when the class
     * loads, from the external storage root.
     */
    public static String MOBILE_CACHE_PATH = Environment.getExternalStorageDirectory() + "/system/android/data/acme/data/";
    /**
     * The four names below are the counter files that `recordData` accepts. Each file holds one
     * decimal number.
     */
    public static String MOBILEA = "Acmea.txt";
    public static String MOBILEB = "Acmeb.txt";
    public static String MOBILEC = "Acmec.txt";
    public static String MOBILED = "Acmed.txt";
    private static GEFileUtil fileUtil = null;

    private GEFileUtil() {
    }

    /**
     * 将字节数组写入指定路径的文件
     *
     * @param bytes
     * @param outputFile
     * @return File
     */
    public static File getFileFromBytes(byte[] bytes, String outputFile) {
        // `file` is assigned before the stream is opened, so a failed write still returns a
        // non-null `File` that may be missing or partly written. Callers cannot use the return
        // value to detect failure.
        BufferedOutputStream stream = null;
        File file = null;
        try {
            file = new File(outputFile);
            FileOutputStream fstream = new FileOutputStream(file);
            stream = new BufferedOutputStream(fstream);
            stream.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * Lazy singleton. The double check is done inside the class lock, so two threads cannot create
     * separate instances. The static synchronized `writeFile` holds that same lock.
     */
    public static GEFileUtil getInstance() {
        /* 本质就用了一个全局锁 */
        synchronized (GEFileUtil.class) {
            if (fileUtil == null) {
                fileUtil = new GEFileUtil();
            }
        }
        return fileUtil;
    }

    /**
     * 将字节数组data写入文件，失败时删除该文件.
     *
     * @param file
     * @param data
     * @throws IOException
     */
    public synchronized static boolean writeFile(File file, byte[] data)
            throws IOException {
        // On a write failure the half-written file is deleted and false is returned. An
        // `IOException` from `close` in the finally block still reaches the caller.
        boolean bRet = false;
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
            stream.write(data);
            stream.flush();
            bRet = true;
        } catch (Exception exception) {
            bRet = false;
            MobileLogger.error(GEFileUtil.class.getName(),
                    exception.toString());
            file.delete();
        } finally {
            if (stream != null)
                stream.close();
        }
        return bRet;
    }

    /**
     * 写入文件，强制性覆盖原来文件内容
     *
     * @param fileData
     * @param file
     * @return
     */
    public static boolean writeFileByNewContent(byte[] fileData, File file) {
        // The `FileWriter` truncates the file to empty. The `FileOutputStream` opened next also
        // truncates, because it is not in append mode, and then writes through a 20 KB buffer. Any
        // exception is logged at debug level and returns false.
        boolean bRet = false;
        try {
            /* 清空文件原有内容 */
            FileWriter fileWriter = new FileWriter(file);
            fileWriter.write("");
            fileWriter.close();

            /* 将新的内容写入到文件 */
            FileOutputStream fos = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(fos, 20 * 1024);
            bos.write(fileData, 0, fileData.length);
            bos.flush();
            bos.close();
            fos.close();
            bRet = true;
        } catch (Exception e) {
            MobileLogger.debug("GEFileUtil", e.toString());
        }
        return bRet;
    }

    /**
     * 读取file,返回字节数组
     *
     * @param file
     * @return byte[]
     */
    public byte[] readFile(File file) {
        // Reads in 1024-byte chunks until `read` returns -1, collecting the bytes in memory.
        // Returns null on any error, so callers must handle null.
        try {
            FileInputStream inputStream = new FileInputStream(file);
            // 内存流
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // 缓存
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                // 将buffer len写入内存流中
                byteArrayOutputStream.write(buffer, 0, len);
            }
            byteArrayOutputStream.flush();
            byte[] data = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            inputStream.close();
            return data;

        } catch (Exception e) {
            MobileLogger.error(GEFileUtil.class.getName(), e.toString());
            return null;
        }
    }

    public void recordData(String name) {
        // Increments a counter file by one. A missing directory or file is created and seeded with
        // "1". Otherwise the text is parsed and incremented, for example "4" becomes "5".
        // Non-numeric content throws `NumberFormatException`, which is caught, so the file is left
        // unchanged.
        File dir = new File(MOBILE_CACHE_PATH);
        File file = new File(dir.getAbsoluteFile() + "/" + name);
        try {
            if (!dir.exists()) {
                dir.mkdirs();
                file.createNewFile();
                writeFileByNewContent("1".getBytes(), file);
            } else {
                if (!file.exists()) {
                    file.createNewFile();
                    writeFileByNewContent("1".getBytes(), file);
                } else {
                    String content = new String(readFile(file));
                    int t = Integer.valueOf(content) + 1;
                    writeFileByNewContent((t + "").getBytes(), file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveFile(Bitmap bm, String fileName) {
        // Writes a JPEG at quality 80 into the `download` folder of external storage. `mkdir`
        // creates only that last folder level.
        String filePath = Environment.getExternalStorageDirectory().getPath() + "/download/";
        File dirFile = new File(filePath);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        File myCaptureFile = new File(filePath + fileName);
        BufferedOutputStream bos;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
