/*
 * Converts the stored text to a URL through StringUtils.toURL each time getValue is called. A
 * malformed URL is rethrown wrapped in an unchecked RuntimeException.
 */
package com.soldania.common.util.bean;

import com.soldania.common.util.StringUtils;

import java.net.MalformedURLException;

public class URLEditor extends TextPropertyEditorSupport {

    @Override
    public Object getValue() {
        try {
            return StringUtils.toURL(getAsText());
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }
}
