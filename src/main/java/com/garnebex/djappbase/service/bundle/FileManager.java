/*
 * Resolves file IDs to readable locations by trying sources in a fixed order: a downloaded copy
 * named with the build suffix, the bundled filemap.xml assets, a plain asset under appfiles, and
 * finally the bundle directory registered for the ID. Two maps hold the state. mFileMap maps IDs
 * to bundle info and is filled through putFileEntry, addFileMap and removeData. mLocalFileMap is
 * loaded once from filemap.xml by the constructor. readText returns a path, while openStream
 * returns a stream and, in debuggable builds, checks debug assets first. saveCache serves a local
 * stream when one exists and otherwise fetches remotely, which saveData always does.
 */
package com.garnebex.djappbase.service.bundle;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.DataMarker;
import com.garnebex.djcore.data.DataStorage;
import com.garnebex.djcore.event.ErrorInfo;
import com.garnebex.djcore.event.EventCallback;
import com.garnebex.djcore.util.AppFileUtil;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.djdatasvc.net.ServerRegistry;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileManager implements DataStorage, DataMarker {

    private static final Logger logger = LoggerFactory.getLogger(FileManager.class);
    /**
     * Keys are file IDs, including "ID.suffix" keys for version-suffixed copies. The value picks
     * the bundle directory. A key with a null value counts as a miss in getFilePath.
     */
    private HashMap<String, BundleInfo> mFileMap;
    /**
     * File ID to a path relative to appfiles, read from filemap.xml. It is not changed after
     * construction.
     */
    private HashMap<String, String> mLocalFileMap;
    /**
     * Stays "" if the version lookup fails, so suffixed lookups then use keys like "main.js.".
     */
    private String mBuildVersion;
    private String mAndroidAsset;
    private String mAppFilesPath;
    private String mFileMapXml;
    private String mDebugAppFilesPath;

    /**
     * One <File ID=".." Path=".."/> element. strict=false lets unknown attributes and elements
     * pass without failing the parse.
     */
    @Root(name = "File", strict = false)
    public static class FileEntry {
        @Attribute(name = "ID")
        public String mID;
        @Attribute(name = "Path")
        public String mPath;

        public FileEntry() {
        }
    }

    @Root(name = "FileList", strict = false)
    public static class FileListXml {
        /**
         * Inline means the File elements sit directly under FileList with no wrapping list
         * element.
         */
        @ElementList(inline = true, name = "File")
        public List<FileEntry> mFileList;
    }

    /**
     * Both init steps read AppDebug.getContext(), so the context must be set before a FileManager
     * is built.
     */
    public FileManager(){
        this.mFileMap = new HashMap<>();
        this.mLocalFileMap = new HashMap<>();
        this.mBuildVersion = "";
        this.mAndroidAsset = "file:///android_asset" + File.separator;
        this.mAppFilesPath = "appfiles" + File.separator;
        this.mFileMapXml = this.mAppFilesPath + "filemap.xml";
        this.mDebugAppFilesPath = "appfiles" + File.separator + "debug" + File.separator;
        this.initBuildVersion();
        this.loadFileMap();
    }

    // The last segment of the version name is used as the suffix of temp fix files.
    private void initBuildVersion() {
        // TextUtils.split takes a regex, so "\\." splits on literal dots; for example "2.3.17"
        // gives the suffix "17". An empty or missing version name throws here and leaves the
        // suffix as "".
        try {
            Context context = AppDebug.getContext();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            String[] parts = TextUtils.split(versionName, "\\.");
            this.mBuildVersion = parts[parts.length - 1];
        } catch (Exception e) {
            logger.error("{}", e.getLocalizedMessage());
        }
    }

    /**
     * A missing or unparsable filemap.xml is only logged and leaves mLocalFileMap empty. If IDs
     * repeat, the later entry wins.
     */
    private void loadFileMap(){
        logger.info("initFileMap {}");
        AssetManager assets = AppDebug.getContext().getAssets();
        try (InputStream stream = assets.open(this.mFileMapXml)) {
            if (stream != null) {
                FileListXml fileList = DjHelper.readXml(FileListXml.class, stream);
                if (fileList != null && fileList.mFileList != null){
                    for (FileEntry entry : fileList.mFileList) {
                        this.mLocalFileMap.put(entry.mID, entry.mPath);
                    }
                }
            }
        } catch (Exception e) {
            logger.error("{}", e.getLocalizedMessage());
        }
    }

    /**
     * Each call builds a new BundleManager and shares no state with this class.
     */
    public BundleManager createBundleList(List<BundleType> types, boolean fromXtm) {
        return new BundleManager(types, fromXtm);
    }

    /**
     * Existing IDs are overwritten by the incoming entries.
     */
    public void addFileMap(HashMap<String, BundleInfo> fileMap) {
        this.mFileMap.putAll(fileMap);
    }

    /**
     * Creates the WebIcon directory if it is absent. Otherwise, each file name already in it goes
     * through removeData, which registers it as a WebIcon entry in mFileMap instead of deleting
     * it.
     */
    public void clearWebIcons() {
        BundleType type = BundleType.WebIcon;
        String directoryPath = AppFileUtil.resolveAppPath(BundleManager.bundleDirectory(type, false));
        File icons = new File(directoryPath);
        if(!icons.exists()){
            icons.mkdirs();
        }else{
            for(String name : icons.list()){
                this.removeData(name);
            }
        }
    }

    /**
     * Registers the name as a non-XTM WebIcon entry and replaces any earlier entry for it.
     */
    @Override
    public void removeData(String name) {
        this.putFileEntry(name, BundleType.WebIcon, false);
    }

    @Override
    public void removeCache(String name) {
        // readText may return "" or an asset-relative path. In those cases no file exists at the
        // path and nothing is deleted.
        String path = this.readText(name);
        File file = new File(path);
        if(file.exists()){
            if(!file.delete()){
                logger.error("deleteWebIcon fail {}", path);
            }
        }
        // The map entry is dropped even if the delete failed.
        this.mFileMap.remove(name);
    }

    @Override
    public boolean hasFile(String name) {
        BundleInfo bundle = this.mFileMap.get(name);
        return bundle != null && bundle.mBundleType == BundleType.WebIcon;
    }

    public void putFileEntry(String name, BundleType type, boolean fromXtm) {
        this.mFileMap.put(name, new BundleInfo(type, fromXtm));
    }

    @Override
    public boolean isExpired(String name) {
        String filePath = this.readText(name);
        return filePath != null && !filePath.isEmpty();
    }

    /**
     * Returns two kinds of path. Registered bundle hits are resolved to full app paths, while
     * asset hits stay relative as "appfiles/...". For example, "main.js" with suffix "17" first
     * looks up "main.js.17" in mFileMap.
     */
    @Override
    public String readText(String fileID) {
        String fixVersionName = fileID + "." + this.mBuildVersion;
        String path = this.getFilePath(fixVersionName, false);
        // Here the suffixed copy is used once it is registered; unlike openStream, this does not
        // check that it exists on disk.
        if(path != null && !path.isEmpty()){
            path = AppFileUtil.resolveAppPath(path);
            logger.info("getFullFilePath {}", path);
            return path;
        }
        AssetManager assets = AppDebug.getContext().getAssets();
        if(this.mLocalFileMap.containsKey(fileID)){
            String localAssetFile = this.mLocalFileMap.get(fileID);
            String localAssetFileFullPath = this.mAppFilesPath + localAssetFile;
            logger.info("getFullFilePath {}", localAssetFileFullPath);
            return localAssetFileFullPath;
        }
        try{
            String assetPath = this.mAppFilesPath + fileID;
            // openFd serves only as an existence probe: the descriptor is closed at once, and a
            // missing asset throws into the fallback below.
            assets.openFd(assetPath).close();
            logger.info("getFullFilePath {}", assetPath);
            return assetPath;
        }catch(Exception e){
            logger.error("{}", e.getLocalizedMessage());
            // The last resort is the bundle directory registered under the plain ID, with logging
            // on a miss.
            path = this.getFilePathOrLog(fileID);
            if(path != null && !path.isEmpty()){
                path = AppFileUtil.resolveAppPath(path);
                logger.info("getFullFilePath {}", path);
                return path;
            }
            logger.error("getFullFilePath null {}", fileID);
            return "";
        }
    }

    @Override
    public boolean isAvailable(String name) {
        // replace strips every occurrence of "appfiles/", so "appfiles/js/a.js" becomes "js/a.js".
        // That result is then matched against the filemap paths, which are the values readText
        // returns from its filemap branch.
        name = name.replace(this.mAppFilesPath, "");
        return this.mLocalFileMap.containsValue(name);
    }

    /**
     * Returns "" (never null) on a miss, or "bundleDir/fileID" relative to the app path. enableLog
     * stays false for the suffixed probes so their routine misses are not logged as errors.
     */
    protected String getFilePath(String fileID, boolean enableLog) {
        if(!this.mFileMap.containsKey(fileID)) {
            if(enableLog) logger.error("getFilePath mFileMap not contain {}", fileID);
            return "";
        }else{
            BundleInfo bundle = this.mFileMap.get(fileID);
            if(bundle == null) {
                if(enableLog) logger.error("getFilePath {} error", fileID);
                return "";
            }else {
                String path = BundleManager.bundleDirectory(bundle.mBundleType, bundle.mFromXTM);
                // An empty bundle directory yields "", so callers treat it as not found.
                return DjHelper.isNullOrEmpty(path) ? "" : path + File.separator + fileID;
            }
        }
    }

    protected String getFilePathOrLog(String fileID){
        return this.getFilePath(fileID, true);
    }

    @Override
    public InputStream openStream(String fileID) {
        if(fileID != null && !fileID.isEmpty()){
            logger.info("getFile {}", fileID);
            AssetManager assets = AppDebug.getContext().getAssets();
            // In debuggable builds, assets under appfiles/debug take priority over every other
            // source. A missing debug asset throws, which is swallowed so the lookup falls
            // through.
            if(AppDebug.isDebuggable()){
                try{
                    InputStream stream = assets.open(this.mDebugAppFilesPath + fileID);
                    if(stream != null){
                        logger.info("return from debug asset");
                        return stream;
                    }
                }catch(Exception e){}
            }
            String fixVersionName = fileID + "." + this.mBuildVersion;
            String path = this.getFilePath(fixVersionName, false);
            if(path != null && !path.isEmpty()){
                path = AppFileUtil.resolveAppPath(path);
                // The suffixed copy must also exist on disk; a registered but absent file falls
                // through to the assets.
                if(new File(path).exists()){
                    logger.info("return temp fix version {}", fixVersionName);
                    return AppFileUtil.openFileStream(path);
                }
            }
            if(this.mLocalFileMap.containsKey(fileID)){
                try{
                    String localAssetFile = this.mLocalFileMap.get(fileID);
                    String localAssetFileFullPath = this.mAppFilesPath + localAssetFile;
                    InputStream stream = assets.open(localAssetFileFullPath);
                    if(stream != null){
                        logger.info("return from local asset {}", localAssetFileFullPath);
                        return stream;
                    }
                }catch(Exception e){}
            }
            try{
                String localPath = this.mAppFilesPath + fileID;
                InputStream stream = assets.open(localPath);
                if(stream != null){
                    logger.info("return  local asset {}", localPath);
                    return stream;
                }
            }catch(Exception e){}

            // Reached only when no asset matched. An empty path logs and leads to the null return.
            path = this.getFilePathOrLog(fileID);
            if(path != null && !path.isEmpty()){
                return AppFileUtil.openAppStream(path);
            }else {
                logger.error("getFilePath null {}", fileID);
            }
        }
        return null;
    }

    public boolean deleteFile(String fileID){
        logger.info("deleteFile {}", fileID);
        // Returns true once a registered path is found, without checking the delete result. The
        // mFileMap entry is kept.
        String path = this.getFilePathOrLog(fileID);
        if(path != null && !path.isEmpty()){
            AppFileUtil.deleteAppFile(path);
            return true;
        }else{
            logger.error("deleteFilePath null {}", fileID);
            return false;
        }
    }

    /**
     * Returns null both when no source has the file and when reading fails.
     */
    public byte[] readFile(String fileID) {
        try {
            InputStream stream = this.openStream(fileID);
            if(stream != null){
                return AppFileUtil.readBytes(stream);
            }else{
                logger.error("readFile null {}", fileID);
            }
        } catch (Exception e) {
            logger.error("readFile exception {}: {}", fileID, e);
        }
        return null;
    }

    @Override
    public void saveData(String id, final EventCallback callback) {
        // Always goes to the server and skips every local source.
        this.fetchRemote(id, callback);
    }

    @Override
    public void saveCache(String id, final EventCallback callback) {
        // When a callback is given, it receives the local stream and owns it. With no callback, a
        // found stream is closed and the remote fetch still runs, with its result dropped.
        InputStream stream = this.openStream(id);
        if(stream != null && callback != null){
            callback.onResult(stream);
        }else {
            if(stream != null){
                try{ stream.close(); }catch(Exception e){}
            }
            this.fetchRemote(id, callback);
        }
    }

    private void fetchRemote(String id, final EventCallback callback){
        logger.info("~~~ Remote fetch fileID: {}", id);
        // The server variant is chosen by ServerRegistry.isXtm() at call time, and the request
        // carries the app ID from the build info.
        AppConfig info = BaseApp.getInstance().getAppBuildInfo();
        WebServiceHelper.getGetFileModel(ServerRegistry.isXtm()).getFile(info.getAppID(), id, new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    if(callback != null){
                        callback.onResult(response.getStream());
                    }
                }catch (Exception e){
                    logger.error("{}", e);
                    if(callback != null){
                        // A failure while handing over the response is reported as an app-domain
                        // error with an empty code and the exception message.
                        callback.onError(new ErrorInfo(ErrorInfo.ErrorDomain.AppDoamin, "", e.getMessage()));
                    }
                }
            }
            @Override
            public void onError(ServiceException e){
                logger.error("{}", e);
                if(callback != null){
                    callback.onError(DjHelper.toErrorResult(e));
                }
            }
        });
    }
}
