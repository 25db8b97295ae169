/*
 * Stores the given text as the property value without changing it.
 */
package com.soldania.common.util.bean;

import java.beans.PropertyEditorSupport;

public class StringEditor extends PropertyEditorSupport {

    @Override
    public void setAsText(String text) {
        setValue(text);
    }
}
