/*
 * Maps a mode element with required ID and Class attributes, a required Params element and a
 * required ParamXml list. After reading, the commit hook copies each ParamXml entry into a
 * key-to-value map, and callers then read and update that map by key.
 */
package com.garnebex.djcore.mode.DataElem;

import java.util.HashMap;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Commit;
import org.simpleframework.xml.core.Persist;

@Root(strict = false)
public class EMode {

    @Attribute
    public String ID;

    @Attribute
    public String Class;

    @Attribute(required = false)
    public String ItemClass;

    @Attribute(required = false)
    public String Name;

    @Attribute(required = false)
    public String Image;

    @Attribute(required = false)
    public String ImageSelected;

    @Attribute(required = false)
    public String Text;

    @Element(name = "Params")
    public EModeParams Params;

    @ElementList(name = "ParamXml")
    private List<EModeParamXml> ParamXml;

    @Persist
    private HashMap<String, String> ParamXmlMap = new HashMap<>();

    /**
     * Runs after Simple has filled the fields, so ParamXml is already set; when two entries share
     * a key, the later one overwrites the earlier one.
     */
    @Commit
    private void makeParamXmlMap() {
        for (EModeParamXml paramXml : ParamXml) {
            ParamXmlMap.put(paramXml.key, paramXml.value);
        }
    }

    /**
     * Returns an empty string rather than null for a missing key, but a key stored with a null
     * value still returns null.
     */
    public String getParamXmlValue(String key) {
        if (ParamXmlMap.containsKey(key))
            return ParamXmlMap.get(key);

        return "";
    }

    public void putParamXmlValue(String key , String value)
    {
        ParamXmlMap.put(key,value);
    }

    @Override
    public String toString() {
        return String.format("ID=%s NAME=%s TEXT=%s", ID, Name, Text);
    }
}
