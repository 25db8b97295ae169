/*
 * Keeps the raw text and parses a new BigDecimal from it on every getValue call.
 */
package com.soldania.common.util.bean;

import java.math.BigDecimal;

public class BigDecimalEditor extends TextPropertyEditorSupport {

    @Override
    public Object getValue() {
        return new BigDecimal(getAsText());
    }
}
