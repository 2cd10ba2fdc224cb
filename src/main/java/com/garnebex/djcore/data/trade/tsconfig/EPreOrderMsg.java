/*
 * Maps a "PreOrderMsg" element whose direct children are gathered inline as EPreOrderMsgItem
 * entries, null when absent.
 */
package com.garnebex.djcore.data.trade.tsconfig;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "PreOrderMsg", strict = false)

public class EPreOrderMsg
{

    @ElementList(required = false, inline = true)
    public List<EPreOrderMsgItem> PreOrderMsgItems;


}
