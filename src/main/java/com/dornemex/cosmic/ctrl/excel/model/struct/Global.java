/*
 * Resolves named settings in three steps: a value stored by setProperity, else the system property
 * with "excel." before the key, else the caller's default. Storing null removes the stored value,
 * so the system property applies again. getIntProperity trims the text and falls back to the
 * default when it is not an integer, so " 12 " gives 12 and "abc" gives the default.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct;

import java.util.Properties;

/**
 * Settings of the spreadsheet model ("InitSheetCount", "SheetNamePrefix", "BookNamePrefix"):
 * set here, else read from the system property "excel." + key, else the given default.
 */
public final class Global
{
    private static final Properties _props = new Properties();

    private Global()
    {
    }

    public static void setProperity(String key, String value)
    {
        if (value == null)
        {
            _props.remove(key);
        }
        else
        {
            _props.setProperty(key, value);
        }
    }

    public static String getStringProperity(String key, String defaultValue)
    {
        String v = _props.getProperty(key, System.getProperty("excel." + key));
        return v == null ? defaultValue : v;
    }

    public static int getIntProperity(String key, int defaultValue)
    {
        try
        {
            return Integer.parseInt(getStringProperity(key, String.valueOf(defaultValue)).trim());
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }
}
