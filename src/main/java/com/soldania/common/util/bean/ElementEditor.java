/*
 * Parses the text into a document and keeps only its root element as the value.
 */
package com.soldania.common.util.bean;

import org.w3c.dom.Document;

public class ElementEditor extends DocumentEditor {

    @Override
    public void setAsText(String text) {
        Document d = getAsDocument(text);
        setValue(d.getDocumentElement());
    }
}
