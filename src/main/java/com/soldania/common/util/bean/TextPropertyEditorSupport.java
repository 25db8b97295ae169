/*
 * Base editor that stores the raw text as its value. Subclasses convert it on demand by overriding
 * getValue and reading the text back through getAsText.
 */
package com.soldania.common.util.bean;

import java.beans.PropertyEditorSupport;

public class TextPropertyEditorSupport extends PropertyEditorSupport {

    protected TextPropertyEditorSupport(Object source) {
        super(source);
    }

    protected TextPropertyEditorSupport() {
    }

    @Override
    public void setAsText(String text) {
        setValue(text);
    }
}
