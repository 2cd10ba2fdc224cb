package com.garnebex.djcore.data.model;

import java.io.IOException;
import java.util.ArrayList;

import com.garnebex.djcore.util.DataInputWrapper;

/**
 * One dated row of double values read from a binary stream.
 */
public class DataPoint {
    public long date;//資料日期
    public ArrayList<Double> values;//陣列

    public DataPoint(){

    }

    /**
     * 資料陣列構造元
     * @param inputWrapper 輸入串流
     * @param valueCount 陣列長度
     */
    public DataPoint(DataInputWrapper inputWrapper, int valueCount)
    {
        try
        {
            // Reads a long date and then exactly valueCount doubles; an IOException is rethrown
            // unchecked so that no partly filled point is returned.
            date = inputWrapper.readLong();//long
            values = new ArrayList<>();
            for (int i = 0; i < valueCount; i++)
            {
                values.add(inputWrapper.readDouble());//double
            }
        }
		catch (IOException e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public void copyFrom(DataPoint src)
	{
		if (src == null)
			return;
        date = src.date;

        // If src has no values, the old values of this point are kept.
        if (src.values != null)
        {
            values = new ArrayList<>();
            for (int i = 0; i < src.values.size(); ++i)
                values.add(src.values.get(i));
        }
	}
}
