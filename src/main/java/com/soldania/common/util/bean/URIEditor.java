/*
 * Converts the stored text to a URI through StringUtils.toURI each time getValue is called. A
 * syntax error is rethrown wrapped in an unchecked RuntimeException.
 */
package com.soldania.common.util.bean;

import com.soldania.common.util.StringUtils;

import java.net.URISyntaxException;

public class URIEditor extends TextPropertyEditorSupport {

    @Override
    public Object getValue() {
        try {
            return StringUtils.toURI(getAsText());
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }
}
