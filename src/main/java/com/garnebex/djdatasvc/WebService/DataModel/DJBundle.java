/*
 * Maps a bundle element with a required ID attribute and its repeated File entries. Those entries
 * sit inline directly under the root, with no wrapping list element.
 */
package com.garnebex.djdatasvc.WebService.DataModel;

import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.ElemBundleFileItem;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class DJBundle {
    @Attribute(name = "ID")
    public String mBundleID;

    @ElementList(name = "File", required = false, inline = true)
    public List<ElemBundleFileItem> mFiles;
}
