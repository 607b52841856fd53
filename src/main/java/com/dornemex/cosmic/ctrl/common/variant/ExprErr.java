/*
 * Names the spreadsheet error codes as long constants, maps each code to and from its error text,
 * and raises codes as SyntaxErrorException through goError. Instances wrap one code and compare,
 * hash and print by that code alone, so two instances of the same code are interchangeable as map
 * keys.
 */
package com.dornemex.cosmic.ctrl.common.variant;

import com.dornemex.cosmic.ctrl.excel.model.struct.Sheet;

/**
 * Expression error codes, their spreadsheet texts, and the calls that raise them.
 */
public final class ExprErr
{
    /**
     * The codes are distinct powers of two, from 16 to 2048.
     */
    public static final long NULL = 16L;
    public static final long VALUE = 64L;
    public static final long DIV0 = 128L;
    public static final long NAME = 256L;
    public static final long REF = 512L;
    public static final long NUM = 1024L;
    public static final long NA = 2048L;

    private final long _code;

    public ExprErr(long code)
    {
        _code = code;
    }

    public long getCode()
    {
        return _code;
    }

    /**
     * The error a spreadsheet shows for a text such as "#DIV/0!", or null for any other text.
     */
    public static ExprErr fromText(String text)
    {
        // Tries every known code's text in turn; a null or unknown text matches none and gives
        // null.
        for (long code : new long[] {NULL, VALUE, DIV0, NAME, REF, NUM, NA})
        {
            if (getErrorText(code).equals(text))
            {
                return new ExprErr(code);
            }
        }
        return null;
    }

    public static String getErrorText(long code)
    {
        if (code == NULL) return "#NULL!";
        if (code == VALUE) return "#VALUE!";
        if (code == DIV0) return "#DIV/0!";
        if (code == NAME) return "#NAME?";
        if (code == REF) return "#REF!";
        if (code == NUM) return "#NUM!";
        if (code == NA) return "#N/A";
        // Any other code prints with its number, so 5 gives "#ERR5", which fromText does not map
        // back.
        return "#ERR" + code;
    }

    /**
     * Never returns normally; the exception carries the code and the message exactly as given.
     */
    public static void goError(long code, String message)
            throws SyntaxErrorException
    {
        throw new SyntaxErrorException(code, message);
    }

    /**
     * Raises the error found on the given sheet; the message names the sheet.
     */
    public static void goError(long code, Sheet sheet)
            throws SyntaxErrorException
    {
        // The message is the error text, followed by the sheet name in parentheses when there is a
        // sheet, as in "#REF! (Sheet1)".
        throw new SyntaxErrorException(code, getErrorText(code)
                + (sheet == null ? "" : " (" + sheet.getSheetName() + ")"));
    }

    public String toString()
    {
        return getErrorText(_code);
    }

    public int hashCode()
    {
        // The cast to int keeps the low bits, which holds every listed code unchanged.
        return (int) _code;
    }

    public boolean equals(Object obj)
    {
        return obj instanceof ExprErr && ((ExprErr) obj)._code == _code;
    }
}
