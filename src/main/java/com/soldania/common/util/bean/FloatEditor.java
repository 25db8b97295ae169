/*
 * Converts the text to a Float as soon as it is set, so malformed text fails at that point.
 */
package com.soldania.common.util.bean;

import java.beans.PropertyEditorSupport;

public class FloatEditor extends PropertyEditorSupport {

    @Override
    public void setAsText(String text) {
        setValue(Float.valueOf(text));
	}
}
