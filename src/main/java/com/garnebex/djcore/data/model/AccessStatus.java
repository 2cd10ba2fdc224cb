/*
 * Turns a StockDetail into a status code: Normal when it has a market type, otherwise Invalid if
 * isValid is false, otherwise Unauthroized.
 */
package com.garnebex.djcore.data.model;

public class AccessStatus
{
    public static final int Normal = 0;//正常
    public static final int Invalid = -1;//無效
    public static final int Unauthroized = -2;//無權限

    public static int getStatus(StockDetail stock)
    {
        if (stock.hasMarketType())
            return Normal;
        else if (stock.isValid()==false)
            return Invalid;
        else if (!stock.hasMarketType())
            return Unauthroized;

        return Normal;
    }
}
