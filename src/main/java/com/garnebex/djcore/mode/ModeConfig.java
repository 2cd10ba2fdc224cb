/*
 * Maps a mode configuration XML document onto public fields through the Simple XML framework: a
 * list of modes, a list of panes, a required page element, and optional commands, sync list,
 * layouts, events and script. strict=false lets unknown elements be skipped.
 */
package com.garnebex.djcore.mode;

import com.garnebex.djcore.mode.DataElem.ECommand;
import com.garnebex.djcore.mode.DataElem.EEvent;
import com.garnebex.djcore.mode.DataElem.ELayouts;
import com.garnebex.djcore.mode.DataElem.EMode;
import com.garnebex.djcore.mode.DataElem.EPage;
import com.garnebex.djcore.mode.DataElem.EPane;
import com.garnebex.djcore.mode.DataElem.EScript;

import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Root(strict = false)
public class ModeConfig {
	private final static Logger logger = LoggerFactory.getLogger(ModeConfig.class);
	
	@ElementList
	public List<EMode> Modes;
	@ElementList
	public List<EPane> Panes;
	@Element(name = "Page")
	public EPage mPageInfo;
	/**
	 * Each Command entry is keyed by its ID attribute; the element is optional.
	 */
	@ElementMap(attribute = true, entry = "Command", inline = false, key="ID", required=false, valueType = ECommand.class)
	public Map<String, ECommand> CommandList;
	@ElementList(required=false)
	public List<String> SyncList;

	@Element(name="Layouts", required = false)	
	public ELayouts Layouts;
	
	@ElementMap(attribute = true, entry = "Event", inline = false,  key = "ID", required=false)
	public Map<String, EEvent> Events;
	
	@Element(required = false)
	public EScript Script;


}
