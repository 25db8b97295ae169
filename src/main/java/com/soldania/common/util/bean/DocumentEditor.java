/*
 * A property editor that turns XML text into a DOM Document: setAsText parses the text through
 * XmlHelper and stores, as its value, the document that owns the parsed node.
 */
package com.soldania.common.util.bean;

import com.soldania.common.util.xml.XmlHelper;

import java.io.IOException;

import org.w3c.dom.Document;

public class DocumentEditor extends TextPropertyEditorSupport {

    @Override
    public void setAsText(String text) {
        setValue(getAsDocument(text));
    }

    /**
     * Malformed text is rethrown as IllegalArgumentException.
     */
    protected Document getAsDocument(String text) {
        try {
            return XmlHelper.parse(text).getOwnerDocument();
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
