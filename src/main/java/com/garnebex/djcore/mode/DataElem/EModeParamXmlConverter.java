/*
 * Reads one child element as a key-value pair: the element's name becomes the key and its text
 * becomes the value.
 */
package com.garnebex.djcore.mode.DataElem;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class EModeParamXmlConverter implements Converter<EModeParamXml> {
    @Override
    public EModeParamXml read(InputNode node) {
        EModeParamXml target = new EModeParamXml();

        // Turns a null text into an empty string. On an exception it prints the stack trace and
        // returns the partly filled object.
        try {
            target.value = node.getValue();
            if (target.value == null)
                target.value = "";
            target.key = node.getName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return target;
    }

    @Override
    public void write(OutputNode out, EModeParamXml in) {

    }
}
