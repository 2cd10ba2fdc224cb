/*
 * SubItem elements, parsed with every MsgTypeDef attribute and flag helper.
 */
package com.garnebex.djcore.data.pushmsg.model.xml;

import org.simpleframework.xml.Root;

@Root(name = "SubItem", strict = false)
public class SubMsgType extends MsgTypeDef {

}
