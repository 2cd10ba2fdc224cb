package com.garnebex.djappbase.service.bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djdatasvc.WebService.DataModel.DJBundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Start-up bundle sync (job 1): from the server's file list of a bundle only new and changed files
 * are fetched, and files the server no longer lists are forgotten.
 */
@RunWith(RobolectricTestRunner.class)
public class BundleUpdateTest {

    @Test
    public void onlyNewAndChangedFilesAreQueued() throws Exception {
        BundleManager manager = new BundleManager(Arrays.asList(BundleType.Data, BundleType.Base), false);
        // Data is the required SystemData bundle; Base has no bundle of its own.
        assertEquals(1, manager.mCtxMap.size());
        assertTrue(manager.isRequired("SystemData"));

        manager.mProcessIDs = new ArrayList<>();
        manager.mDownloadIDs = new ArrayList<>();
        manager.mDictBundle = new HashMap<>();
        manager.mDictBundle.put("SystemData", "L0");
        manager.mDictBundle.put("same.xml", "m1");
        manager.mDictBundle.put("changed.xml", "m2");
        manager.mDictBundle.put("dropped.xml", "m3");

        DJBundle list = DjHelper.readXmlString(DJBundle.class, "<Bundle ID=\"SystemData\">"
                + "<File ID=\"same.xml\" LastModified=\"M1\"/>"          // marks compare without case
                + "<File ID=\"changed.xml\" LastModified=\"m9\"/>"
                + "<File ID=\"new.xml\" LastModified=\"m4\" HashCode=\"h4\"/>"
                + "</Bundle>");
        manager.handleBundleFileList(list);

        assertEquals(Arrays.asList("changed.xml", "new.xml"), manager.mProcessIDs);
        assertEquals("m9", manager.mDictBundle.get("changed.xml"));
        // a hash, where the server gives one, is the mark
        assertEquals("h4", manager.mDictBundle.get("new.xml"));
        assertFalse(manager.mDictBundle.containsKey("dropped.xml"));
        assertEquals("L0", manager.mDictBundle.get("SystemData"));
        // every listed file is found under the bundle's type, fetched or not
        assertEquals(BundleType.Data, manager.getFileMap().get("same.xml").mBundleType);
        assertEquals(3, manager.getFileMap().size());
    }
}
