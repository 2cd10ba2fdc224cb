/*
 * A DataInputStream subtype that adds no behaviour of its own.
 */
package com.garnebex.djcore.util;

import java.io.DataInputStream;
import java.io.InputStream;

public class DataInputWrapper extends DataInputStream
{
    public DataInputWrapper(InputStream is)
    {
        super(is);
    }
}
