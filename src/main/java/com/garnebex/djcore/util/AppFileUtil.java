/*
 * Manages two storage roots, a folder on external storage and a private app directory, and reads,
 * writes, copies, deletes and sizes files under them. initFolders must run first, because it sets
 * both static roots. Every method that takes an app-relative name builds its path through
 * resolveAppPath from gAppRootFolder, so before initFolders those paths start with the text
 * "null". setSubFolder moves that root to a child of the original root, which changes where all
 * later app-path calls land. The roots are plain static fields with no synchronization. Most
 * failures are logged or swallowed and come back as null, false or no action, while readText,
 * readBytes, writeBytes and writeAppStream propagate exceptions.
 */
package com.garnebex.djcore.util;

import android.content.Context;
import android.os.Environment;

import dj.util.ObjectInputStreamUtil;
import dj.util.OutputStreamUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppFileUtil {

    public static final String DIR_BUNDLE = "bundle";
    public static final String DIR_BUNDLETEMP = "bundletemp";
    public static final String DIR_FAVORITE = "favorite";
    public static final String DIR_DATA = "data";
    public static final String DIR_DATABASES = "databases";
    public static final String DIR_PAGE = "page";
    /**
     * Name passed to Context.getDir for the private root, and also the middle segment of the
     * external folder path.
     */
    public static final String gAppRoot = "xqm4";
    private static final Logger logger = LoggerFactory.getLogger(AppFileUtil.class);
    /**
     * Set once in the static block; if that lookup failed it stays null, and the exception from
     * ensureDirectory's invoke is only logged.
     */
    private static Method mkdirsMethod = null;
    /**
     * External folder in the form <external storage>/xqm4/<subFolder>/, with a trailing slash; it
     * is null until initFolders runs.
     */
    private static String gExternalFolder = null;
    /**
     * Active app root read by resolveAppPath; it is either the original root or a child of it
     * chosen by setSubFolder.
     */
    private static String gAppRootFolder = null;
    /**
     * Kept so that setSubFolder always builds from the original root and subfolders never nest:
     * setSubFolder("a") then setSubFolder("b") gives <root>/b, not <root>/a/b.
     */
    private static String gAppRootFolderOriginal = null;

    static {
        // File.mkdirs() is looked up by reflection
        try {
            mkdirsMethod = File.class.getMethod("mkdirs");
        } catch(Exception e) {
        }
    }

    /**
     * Creates dir and any missing parents only when dir does not exist yet. The mkdirs result is
     * ignored and exceptions are only logged, so the caller gets no signal that creation failed.
     */
    public static void ensureDirectory(File dir) {
        try {
            if (!dir.exists())
                mkdirsMethod.invoke(dir);
        } catch (Exception e) {
            logger.error("{}", e.getLocalizedMessage());
        }
    }

    public static void initFolders(Context ctx,String subFolder) {
        // Joins the absolute external storage path, gAppRoot and subFolder; for example /storage/x
        // with subFolder "sub" gives /storage/x/xqm4/sub/.
        gExternalFolder = String.format("%s/%s/%s/", Environment.getExternalStorageDirectory().getAbsolutePath(), gAppRoot,subFolder);
        ensureDirectory(new File(gExternalFolder));
        // Mode 0 is Context.MODE_PRIVATE, and getDir creates the directory when it is missing.
        File dataFolder = ctx.getDir(gAppRoot, 0);
        gAppRootFolder = dataFolder.getAbsolutePath();
        // Both fields start out equal, so setSubFolder can later rebase the active root from the
        // original one.
        gAppRootFolderOriginal = dataFolder.getAbsolutePath();
        ensureDirectory(dataFolder);

    }
    public static void setSubFolder(String subFolder) {
        // Requires initFolders first; otherwise the original root is null and the path begins with
        // "null".
        gAppRootFolder = gAppRootFolderOriginal + File.separator + subFolder;
        ensureDirectory(new File(gAppRootFolder));
    }
    /**
     * Decodes the stream in the given charset and appends each line returned by
     * BufferedReaderReflector.readLine with no separator, stopping when it returns null.
     */
    public static String readText(InputStream stm,Charset charset) throws Exception {
        StringBuilder b = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(stm,charset));
            String line;
            while((line = BufferedReaderReflector.readLine(reader)) != null) {
                b.append(line);
            }
            return b.toString();
        } finally {
            // Closing the reader also closes stm, on success or failure, so callers must not reuse
            // the stream.
            if (reader != null) reader.close();
        }
    }

    /**
     * Drains the stream in 16 KB chunks into memory until read returns -1, then returns every
     * byte; the stream is left open for the caller to close.
     */
    public static byte[] readBytes(InputStream stm) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int size;
        byte[] buf = new byte[16*1024];
        while ((size = stm.read(buf,0,buf.length)) != -1) {
            OutputStreamUtil.write(bytes,buf,0,size);
        }
        bytes.flush();
        return bytes.toByteArray();
    }

    public static String getExternalFolder() {
        // Only logs when DjHelper.isNullOrEmpty reports the folder unset; the unset value is still
        // returned.
        if (DjHelper.isNullOrEmpty(gExternalFolder)) {
            logger.error("Application call FileUtil.init() first!");
        }
        return gExternalFolder;
    }

    /**
     * Resolves fileName against the external folder; returns false when storage is not mounted or
     * the check throws.
     */
    public static boolean existsInExternal(String fileName) {
        if (!isExternalStorageReady()) {
            return false;
        }
        try {
            File fl = new File(getExternalFolder(), fileName);
            return fl.exists();
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns the text of a file in the external folder, or null when storage is not mounted or
     * any Throwable occurs, a missing file included.
     */
    public static String readExternalText(String fileName,Charset charset) {
        if (!isExternalStorageReady()) {
            return null;
        }
        InputStream stm = null;
        try {
            File fl = new File(getExternalFolder(),fileName);
            stm = new FileInputStream(fl);
            return readText(stm,charset);
        } catch (Throwable e) {
        } finally {
            if (stm != null) try {
                stm.close();
            } catch (Exception ex) {}
        }
        return null;
    }

    /**
     * Unlike the other external helpers, fileName is used as a full path and is not joined with
     * the external folder. Returns null when storage is unmounted or the file can't be opened, and
     * the caller must close the returned stream.
     */
    public static InputStream openFileStream(String fileName) {
        if (!isExternalStorageReady()) {
            return null;
        }
        try {
            File fl = new File(fileName);
            return new FileInputStream(fl);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Writes to fileName as given, with no root applied, replacing any existing content. The
     * stream is closed even when writing throws, and the exception then propagates.
     */
    public static void writeBytes(String fileName,byte[] data) throws Exception {
        File f = new File(fileName);
        FileOutputStream stream = new FileOutputStream(f);
        try {
            OutputStreamUtil.writeAll(stream, data);
        } finally {
            DjHelper.closeQuietly(stream);
        }
    }

    /**
     * True when external storage is mounted read-write or read-only; any exception from the state
     * query gives false.
     */
    public static boolean isExternalStorageReady()  {
        try {
            boolean hasMediaStore;
            try {
                String ev = Environment.getExternalStorageState();
                hasMediaStore = Environment.MEDIA_MOUNTED.equals(ev) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(ev);
            } catch(Exception e) {
                e.printStackTrace();
                hasMediaStore = false;
            }
            return hasMediaStore;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Depth-first: children are deleted first so that each directory is already empty when its own
     * delete runs. Every delete result is ignored.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }
    /**
     * Deletes a directory tree but keeps child directories that isProtectedDir accepts, then tries
     * to delete parent itself. That last delete fails silently while a protected child remains, so
     * such a directory survives. Null and non-directories are ignored.
     */
    public static void clearFolder(File parent){
        if (parent == null) return;
        if (!parent.isDirectory()) return;
        //如果是一个目录，首先删除目录下的文件
        if(parent.isDirectory()){
            try {
                File[] files = parent.listFiles();
                if(files == null){
                    return;
                }
                for (File file : files) {
                    if(isProtectedDir(file)){  //不删除的目录
                        continue;
                    }
                    if(file.isDirectory()){//递归删除目录
                        clearFolder(file);
                    }else{//直接删除文件
                        file.delete();
                    }
                }

            }catch (Exception e){
                logger.error("deleteFolder {} {}",parent.getAbsolutePath(),e);
            }finally {//删除空目录
                parent.delete();
            }

        }
    }
    /**
     * A directory is protected when its name contains "files" anywhere (case-sensitive, so
     * "myfiles" counts), equals "databases" ignoring case, or contains "shared_prefs". Plain files
     * are never protected.
     */
    public static boolean isProtectedDir(File file){
        if(file.isDirectory()){
            if(file.getName().indexOf("files") > -1 || file.getName().equalsIgnoreCase("databases")){

                return true;
            }
            if(file.getName().contains("shared_prefs")){

                return true;
            }
        }
        return false;
    }
    /**
     * Copies only the direct children of sourceLocation, as files, into targetLocation. A child
     * directory can't be opened as a FileInputStream, so it is skipped silently, and a failure on
     * one child does not stop the rest. Nothing happens when sourceLocation is not a directory.
     */
    public static void copyDirectory(File sourceLocation , File targetLocation)
            throws IOException {
        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                // mkdir creates only the last path level, so the parent of targetLocation must
                // already exist.
                targetLocation.mkdir();
            }
            File[] files = sourceLocation.listFiles();
            if (null != files) {
                for (File f : files) {
                    InputStream in = null;
                    FileOutputStream out = null;

                    try {
                        in = new FileInputStream(f);
                        out = new FileOutputStream(targetLocation + "/" + f.getName());

                        byte[] buf = new byte[4096];
                        int len;
                        // The copy loop stops on a read that returns 0 or -1.
                        while ((len = in.read(buf)) > 0) {
                            OutputStreamUtil.write(out,buf, 0, len);
                        }
                    } catch (Exception ex) {

                    } finally {
                        DjHelper.closeQuietly(in);
                        DjHelper.closeQuietly(out);
                    }
                }
            }
        }
    }
    /**
     * Both path and newPath are resolved against the current app root, and an IOException is
     * logged instead of thrown.
     */
    public static void copyAppFiles(String path, String newPath)  {

        try {
            copyDirectory(new File(resolveAppPath(path)),new File(resolveAppPath(newPath)));
        } catch (IOException e) {
            e.printStackTrace();
            logger.error("copyAppFiles {} {}",path,newPath,e.getMessage());
        }
    }

    /**
     * Returns an open stream for a file under the app root, or null after logging when the file is
     * missing or can't be opened. The caller must close the stream.
     */
    public static InputStream openAppStream(String fileName) {
        InputStream istream = null;
        try {
            String appPath = resolveAppPath(fileName);

            File appStreamFile = new File(appPath);

            if (appStreamFile.exists()) {
                istream = new FileInputStream(appStreamFile);
            } else {
                logger.error("readAppStreamFile {} not exist",fileName);
            }
        } catch (Exception e) {
            logger.error("readAppStreamFile exception={}",e);
        }
        return istream;
    }

    /**
     * Copies inputStream into a file under the app root, replacing any existing file. inputStream
     * is closed only after a complete copy; on failure it stays open and the error is logged and
     * rethrown. The output stream is closed either way, and the result is true whenever the method
     * returns normally.
     */
    public static boolean writeAppStream(String fileName,InputStream inputStream) throws Exception {
        boolean _ret = true;
        String appPath = resolveAppPath(fileName);
        FileOutputStream os = null;
        try {
            File appFile = new File(appPath);
            os = new FileOutputStream(appFile);
            byte[] buffer = new byte[4096];

            int bytesRead = -1;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                OutputStreamUtil.write(os, buffer, 0, bytesRead);
            }
            inputStream.close();

        } catch (Exception e) {
            logger.error("writeAppStreamFile {} {} exception",fileName,inputStream);
            throw e;
        } finally {
            DjHelper.closeQuietly(os);
        }
        return _ret;

    }

    /**
     * The stream is always closed; returns false on any failure.
     */
    public static boolean saveFile(String fileName,byte[] objectBinary) {
        boolean _ret = true;
        try {
            // Resolves against the app root; the file is created or truncated.
            fileName = resolveAppPath(fileName);

            File file = new File(fileName);
            FileOutputStream os = new FileOutputStream(file);
            try {
                OutputStreamUtil.writeAll(os, objectBinary);

                // The explicit close lets a failure during close reach the catch and become false.
                os.close();
            } finally {
                DjHelper.closeQuietly(os);
            }
        } catch (Exception e) {
            logger.error("saveFile exception={}", e);
            _ret = false;
        }
        return _ret;
    }

    /**
     * Java-serializes object to a file under the app root. Every failure, a non-Serializable
     * object included, is only logged, so the caller can't tell whether the write happened.
     */
    public static void saveObject(String fileName,Object object) {
        ObjectOutputStream os = null;
        try {
            fileName = resolveAppPath(fileName);

            File file = new File(fileName);
            os = new ObjectOutputStream(new FileOutputStream(file));

            os.writeObject(object);
            os.flush();

        } catch (Exception e) {
            logger.error("saveObject exception={}", e);
        } finally {
            DjHelper.closeQuietly(os);
        }
    }

    /**
     * Opens the file under the app root as an ObjectInputStream, passes it to
     * ObjectInputStreamUtil.ro and casts the result to HashMap. Returns null when the file is
     * missing or anything throws; a result that is not a HashMap ends up as null through the
     * caught ClassCastException, and the key and value types are not checked.
     */
    public static HashMap<String, String> readObject(String fileName) {
        try {
            fileName = resolveAppPath(fileName);

            File file = new File(fileName);
            if (!file.exists()) {
                return null;
            }
            ObjectInputStream is = new ObjectInputStream(new FileInputStream(file));

            try {
                HashMap<String, String> object = (HashMap<String, String>)ObjectInputStreamUtil.ro(is);
                is.close();
                return object;
            } finally {
                DjHelper.closeQuietly(is);
            }
        } catch (Exception e) {
            logger.error("readObject exception={}", e);
            return null;
        }
    }

    /**
     * True when the resolved path exists, whether file or directory; false on any exception.
     */
    public static boolean appFileExists(String fileName) {
        try {
            fileName = resolveAppPath(fileName);

            File file = new File(fileName);
            return file.exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes one file or empty directory under the app root; the result is ignored.
     */
    public static void deleteAppFile(String fileName) {
        fileName = resolveAppPath(fileName);

        File file = new File(fileName);
        file.delete();
    }

    /**
     * Creates the resolved path and any missing parents as directories.
     */
    public static void ensureAppDir(String fileName) {
        fileName = resolveAppPath(fileName);

        ensureDirectory(new File(fileName));
    }

    /**
     * Goes through clearFolder, so protected subdirectories and their parents survive.
     */
    public static void deleteAppFolder(String folderName) {
        folderName = resolveAppPath(folderName);

        clearFolder(new File(folderName));
    }
    /**
     * Joins the current app root and path with the platform separator, so "a/b.json" gives
     * <root>/a/b.json. path is not normalized, so ".." segments or a leading separator pass
     * straight through.
     */
    public static String resolveAppPath(String path) {
        return String.format("%s%s%s",gAppRootFolder,File.separator,path);
    }
    /**
     * Adds up the lengths of all files under path, recursively. An empty directory counts its own
     * length, while a non-empty one counts only its contents; a null or missing path gives 0.
     */
    public static long calculateSize(File path) {

        long size = 0;
        if (path == null || !path.exists())
            return size;
        if (!path.isDirectory()) {
            size = path.length();
        } else {
            if (path.listFiles().length == 0) {
                size = path.length();
            } else {
                File[] tempList = path.listFiles();

                for (int i = 0; i < tempList.length; i++) {
                    size = size + calculateSize(tempList[i]);
                }
            }
        }
        return size;
    }
}
