/*
 * Looks up the control's texts under this class's name by passing the call to
 * ResourceManager.getLocalText, which calls the common message lookup.
 */
package com.dornemex.cosmic.ctrl.excel.impl.facade;

import com.dornemex.cosmic.ctrl.excel.impl.icons.ResourceManager;

/**
 * Texts of the spreadsheet control by key (MultiLanguageKeys.properties beside this class); a
 * thin front for the one message lookup.
 */
public final class MultiLanguageKeys
{
    /**
     * Static use only.
     */
    private MultiLanguageKeys()
    {
    }

    /**
     * The text of the key, or the key itself where no bundle has it.
     */
    public static String getLocalText(String key)
    {
        return getLocalText(key, key);
    }

    public static String getLocalText(String key, String defaultText)
    {
        return ResourceManager.getLocalText(MultiLanguageKeys.class.getName(), key, defaultText);
    }
}
