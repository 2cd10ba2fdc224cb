/*
 * Reads the entries of an optional MsgType wrapper element into a Simple XML Dictionary, which
 * looks entries up by name; a missing wrapper leaves the field null.
 */
package com.garnebex.djdatasvc.WebService.DataModel;

import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.push.ElemVisiblePushMsgType;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.util.Dictionary;

@Root(strict = false)
public class DJSupportPushMsg {

    @ElementList(inline = false, name = "MsgType", required = false)
    public Dictionary<ElemVisiblePushMsgType> mMsgType;

    public DJSupportPushMsg(){}
}
