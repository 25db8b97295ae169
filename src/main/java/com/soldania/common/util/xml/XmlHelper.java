/*
 * Parses XML from a stream or a string into a DOM and returns its root element, reads child
 * elements, text and attributes, builds elements, and writes an element back out through an
 * identity transform. Both public parse methods funnel into one private parse, which turns parser
 * setup and SAX failures into IOException. Elements from createElement(String) all share one
 * static document that is created lazily under the class lock; the other overload and copyElement
 * use the caller's document. When indenting, write works on a deep copy with whitespace-only text
 * removed, so the caller's tree stays unchanged.
 */
package com.soldania.common.util.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * DOM helpers: parsing, reading and writing elements.
 */
public class XmlHelper {
    /**
     * Owner of the elements made by createElement(String), so that they can be appended to one
     * another.
     */
    private static Document _document = null;

    /**
     * A new factory and builder are made on each call, so parses never share a builder; the
     * factory keeps its default settings.
     */
    private static DocumentBuilder newBuilder() throws ParserConfigurationException {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder();
    }

    /**
     * Returns the document element; the stream is closed.
     */
    public static Element parse(InputStream in) throws IOException {
        // The try-with-resources closes the caller's stream after parsing, even when parsing
        // fails.
        try (InputStream input = in) {
            return parse(new InputSource(input));
        }
    }

    public static Element parse(String xml) throws IOException {
        return parse(new InputSource(new StringReader(xml)));
    }

    private static Element parse(InputSource source) throws IOException {
        try {
            // The Document itself is not returned, but it stays reachable as the owner of the
            // returned element.
            return newBuilder().parse(source).getDocumentElement();
        } catch (ParserConfigurationException | SAXException e) {
            // Callers only have to handle IOException: malformed XML, for example, arrives as an
            // IOException whose cause is the SAXException.
            throw new IOException(e);
        }
    }

    public static List<Element> getChildElements(Element parent) {
        List<Element> retval = new ArrayList<Element>();
        // Walks direct children only and skips text, comments and processing instructions, so an
        // element holding "<a/>text<b/>" gives [a, b].
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                retval.add((Element)n);
            }
        }
        return retval;
    }

    /**
     * The child elements of that name, or every descendant of that name when recursive.
     */
    public static List<Element> getChildElements(Element parent, String name, boolean recursive) {
        List<Element> retval = new ArrayList<Element>();
        if (recursive) {
            // getElementsByTagName matches descendants at every depth, in document order, and "*"
            // matches every element.
            NodeList nodes = parent.getElementsByTagName(name);
            for (int i = 0; i < nodes.getLength(); i++) {
                retval.add((Element)nodes.item(i));
            }
        } else {
            for (Element e : getChildElements(parent)) {
                // The node name includes any prefix, so "x:item" does not match "item".
                if (name.equals(e.getNodeName())) {
                    retval.add(e);
                }
            }
        }
        return retval;
    }

    public static String getElementContent(Element e, boolean trim, boolean emptyAsNull) {
        String retval = e.getTextContent();
        if (retval != null && trim) {
            retval = retval.trim();
        }
        // With trim and emptyAsNull both true, content made only of spaces gives null; with
        // emptyAsNull alone, "  " is returned unchanged.
        return emptyAsNull && retval != null && retval.length() == 0 ? null : retval;
    }

    /**
     * Null when the attribute is absent.
     */
    public static String getAttributeValue(Element e, String name) {
        // getAttribute returns an empty string for a missing attribute, so hasAttribute is checked
        // first to tell an absent attribute from an empty one.
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    public static synchronized Element createElement(String name) {
        try {
            // The document is created on first use and then reused, so every element made here has
            // one owner and can be appended to another without importing. The synchronized method
            // keeps two first calls from creating two documents.
            if (_document == null) {
                _document = newBuilder().newDocument();
            }
            return _document.createElement(name);
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Element createElement(String name, Document owner) {
        // The element belongs to owner and can only be appended within that document's tree.
        return owner.createElement(name);
    }

    /**
     * A deep copy of e owned by owner.
     */
    public static Element copyElement(Element e, Document owner) {
        // With deep set to true, importNode copies attributes and descendants; the source element
        // stays in its own document.
        return (Element)owner.importNode(e, true);
    }

    public static void write(Element e, OutputStream out) {
        write(e, out, false, false);
    }

    /**
     * Writes e as the root of the output and closes the stream.
     */
    public static void write(Element e, OutputStream out, boolean indent, boolean xmlDeclaration) {
        // The stream is closed on return, and an IOException from closing is rethrown as
        // IllegalStateException, like a transform failure.
        try (OutputStream output = out) {
            Node root = e;
            if (indent) {
                // The old white space would stand beside the new indenting.
                root = e.cloneNode(true);
                removeBlankText(root);
            }
            // A transformer with no stylesheet copies the tree as it is and only serialises it.
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
            // The flag is inverted here: xmlDeclaration true sets the omit property to "no", so
            // the declaration is written.
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, xmlDeclaration ? "no" : "yes");
            t.transform(new DOMSource(root), new StreamResult(output));
        } catch (IOException | TransformerException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static void removeBlankText(Node node) {
        Node n = node.getFirstChild();
        while (n != null) {
            // The next sibling is read before any removal, because removing n clears its sibling
            // link.
            Node next = n.getNextSibling();
            // Only text nodes made wholly of white space are removed; any other text is kept
            // untrimmed, and every other node is descended into.
            if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().length() == 0) {
                node.removeChild(n);
            } else {
                removeBlankText(n);
            }
            n = next;
        }
    }
}
