package com.welrarix.bomc.common.util;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * XML配置文档：属性名是根元素以下以点分隔的元素路径，如 database.dnmsapp.url 对应
 * &lt;database&gt;&lt;dnmsapp&gt;&lt;url&gt;。修改只保存在已装载的文档中。
 */
public class XMLProperties {

    /**
     * 已装载的配置文档
     */
    private Document doc;

    /**
     * Parses the document at the URL; a null URL throws NullPointerException.
     */
    public XMLProperties(URL url) throws Exception {
        doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(url.toString());
    }

    /**
     * Parses a file path; a missing or malformed file makes the constructor throw.
     */
    public XMLProperties(String fileName) throws Exception {
        doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(fileName));
    }

    /**
     * Returns the trimmed text of the element itself, or null when the element is missing or has
     * no text of its own.
     */
    public String getProperty(String name) {
        Element element = getElement(name, false);
        if (element == null) {
            return null;
        }
        StringBuffer text = new StringBuffer();
        for (Node node = element.getFirstChild(); node != null; node = node
                .getNextSibling()) {
            // Only direct text children count, so text inside nested elements is ignored; CDATA
            // sections are Text nodes and are included.
            if (node instanceof Text) {
                text.append(node.getNodeValue());
            }
        }
        String value = text.toString().trim();
        // Whitespace-only text reads as absent, so a parent holding only indentation returns null.
        return value.equals("") ? null : value;
    }

    /**
     * Sets the text of the element, creating the missing elements on its path.
     */
    public void setProperty(String name, String value) {
        Element element = getElement(name, true);
        Node node = element.getFirstChild();
        while (node != null) {
            // The next sibling is read before removal, because a removed node no longer has
            // siblings to follow.
            Node next = node.getNextSibling();
            // Only text nodes are replaced; child elements stay where they are.
            if (node instanceof Text) {
                element.removeChild(node);
            }
            node = next;
        }
        element.appendChild(doc.createTextNode(value));
    }

    /**
     * Keys and values must be Strings, or the casts throw ClassCastException. Entries are applied
     * in the map's iteration order.
     */
    public void setProperties(Map propertyMap) {
        Iterator ite = propertyMap.entrySet().iterator();
        while (ite.hasNext()) {
            Map.Entry entry = (Map.Entry) ite.next();
            setProperty((String) entry.getKey(), (String) entry.getValue());
        }
    }

    /**
     * Returns the names of the child elements in document order, an empty array when the parent
     * is missing.
     */
    public String[] getChildrenProperties(String parent) {
        List names = new ArrayList();
        Element element = getElement(parent, false);
        if (element != null) {
            for (Node node = element.getFirstChild(); node != null; node = node
                    .getNextSibling()) {
                if (node instanceof Element) {
                    // Only the bare element names are returned, not dotted paths. A repeated name
                    // appears once for each element.
                    names.add(node.getNodeName());
                }
            }
        }
        return (String[]) names.toArray(new String[names.size()]);
    }

    /**
     * Removes the first matching element together with its children; a missing path is ignored.
     */
    public void deleteProperty(String name) {
        Element element = getElement(name, false);
        if (element != null) {
            element.getParentNode().removeChild(element);
        }
    }

    /**
     * Walks the dotted path below the root element; a missing element gives null, or is created
     * when create is true.
     */
    private Element getElement(String name, boolean create) {
        // split drops trailing empty segments, so "a.b." walks the same path as "a.b".
        String[] path = name.split("\\.");
        Element element = doc.getDocumentElement();
        for (int i = 0; i < path.length; i++) {
            Element child = null;
            // The first element with a matching name wins, so later siblings with the same name
            // are never reached.
            for (Node node = element.getFirstChild(); node != null
                    && child == null; node = node.getNextSibling()) {
                if (node instanceof Element
                        && node.getNodeName().equals(path[i])) {
                    child = (Element) node;
                }
            }
            if (child == null) {
                if (!create) {
                    return null;
                }
                // A created element is appended as the last child, after any existing siblings.
                child = (Element) element.appendChild(doc
                        .createElement(path[i]));
            }
            element = child;
        }
        return element;
    }
}
