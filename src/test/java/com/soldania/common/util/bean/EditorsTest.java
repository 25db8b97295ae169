/*
 * Sets text on each property editor and reads the converted value back, using one good input and,
 * where shown, one bad input. The BigDecimal, URI and URL editors accept bad text in setAsText and
 * fail only in getValue, while ElementEditor fails at once in setAsText.
 */
package com.soldania.common.util.bean;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.net.URI;
import java.net.URL;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class EditorsTest {

	@Test
	void editorsConvertTheirText() throws Exception {
		BigDecimalEditor decimal = new BigDecimalEditor();
		decimal.setAsText("12.50");
		assertEquals(new BigDecimal("12.50"), decimal.getValue());
		// The bad text is kept, and parsing waits for getValue, hence the NumberFormatException
		// there.
		decimal.setAsText("x");
		assertThrows(NumberFormatException.class, decimal::getValue);

		FloatEditor f = new FloatEditor();
		f.setAsText("1.5");
		assertEquals(1.5f, f.getValue());

		StringEditor s = new StringEditor();
		s.setAsText(" a ");
		// Surrounding spaces are kept as they are.
		assertEquals(" a ", s.getValue());

		URIEditor uri = new URIEditor();
		uri.setAsText("sip:a@b");
		assertEquals(new URI("sip:a@b"), uri.getValue());
		uri.setAsText("a b");
		assertThrows(RuntimeException.class, uri::getValue);

		URLEditor url = new URLEditor();
		url.setAsText("http://h/p");
		assertEquals(new URL("http://h/p"), url.getValue());
		url.setAsText("nope");
		assertThrows(RuntimeException.class, url::getValue);

		ElementEditor element = new ElementEditor();
		element.setAsText("<root a=\"1\"><child/></root>");
		Element root = (Element)element.getValue();
		assertEquals("root", root.getTagName());
		assertEquals("1", root.getAttribute("a"));
		// Unclosed XML fails inside setAsText itself, not later.
		assertThrows(IllegalArgumentException.class, () -> element.setAsText("<root>"));
	}
}
