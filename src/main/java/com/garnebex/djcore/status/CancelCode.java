/*
 * Maps integer cancel results to named constants; fromCode scans every constant and returns
 * CancelInvalid for any unmatched code, including -2 itself.
 */
package com.garnebex.djcore.status;

public enum CancelCode {

    CancelOK(0),
    CancelFail(-1),
    CancelInvalid(-2);

    protected int code;

    CancelCode(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }


    public static CancelCode fromCode(int code)
    {
        for (CancelCode cc : values())
        {
            if (cc.getCode() == code)
                return cc;
        }

        return CancelCode.CancelInvalid;
    }

}
