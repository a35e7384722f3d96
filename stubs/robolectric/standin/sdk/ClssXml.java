package standin.sdk;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the CLSS XML layer of the maker's sdk-core library: the one plain XML layout the
 * command builder, the response parsers (shadows in this package) and the stand-in printer share.
 * <pre>
 * request:  &lt;cmd operationID="7" serviceType="0"&gt;&lt;jobID&gt;00000002&lt;/jobID&gt;...&lt;/cmd&gt;
 * response: &lt;res operationID="8" serviceType="0" response="1" responseDetail="0"&gt;
 *             &lt;jobID&gt;00000005&lt;/jobID&gt; ...fields by name... &lt;/res&gt;
 * </pre>
 * A response of operation n+1 answers a request of operation n. Values are named by the Java
 * field they fill; lists are comma-separated; structures are repeated elements whose attributes
 * name their fields (&lt;size papersizeID="4" .../&gt;, &lt;ink model=".." level="80"/&gt;).
 */
public final class ClssXml {
    public static final long UNSET_LONG = 4294967295L;
    public static final int UNSET = 65535;

    private ClssXml() {
    }

    /** A request: the attributes, then one child for each set public field of the parameters. */
    public static String command(int operationID, int serviceType, Object params) {
        StringBuilder b = new StringBuilder();
        b.append("<cmd operationID=\"").append(operationID).append("\" serviceType=\"").append(serviceType).append("\">");
        if (params != null) {
            appendFields(b, params);
        }
        return b.append("</cmd>").toString();
    }

    /**
     * Appends &lt;name&gt;value&lt;/name&gt; for every set public field (not null, not 65535) but
     * the service type, which the request carries as an attribute.
     */
    public static void appendFields(StringBuilder b, Object params) {
        for (Field f : fields(params.getClass())) {
            if (f.getName().equals("serviceType")) {
                continue;
            }
            Object v;
            try {
                v = f.get(params);
            } catch (IllegalAccessException e) {
                continue;
            }
            String text = format(v);
            if (text != null) {
                element(b, f.getName(), text);
            }
        }
    }

    public static void element(StringBuilder b, String name, String text) {
        b.append('<').append(name).append('>').append(escape(text)).append("</").append(name).append('>');
    }

    /** The text of a value, or null when it is unset. */
    public static String format(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof Integer && ((Integer) v) == UNSET) {
            return null;
        }
        if (v instanceof Long && ((Long) v) == UNSET_LONG) {
            return null;
        }
        if (v instanceof int[]) {
            StringBuilder s = new StringBuilder();
            for (int i : (int[]) v) {
                s.append(s.length() > 0 ? "," : "").append(i);
            }
            return s.toString();
        }
        if (v instanceof String || v instanceof Number || v instanceof Boolean) {
            return String.valueOf(v);
        }
        return null;
    }

    public static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The root element of a request or response; IllegalArgumentException when it isn't XML. */
    public static Element parse(String xml) {
        if (xml == null) {
            throw new IllegalArgumentException("no xml");
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            return factory.newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.trim().getBytes(StandardCharsets.UTF_8)))
                    .getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException("not CLSS xml: " + e);
        }
    }

    public static int intAttr(Element e, String name, int def) {
        String v = e.getAttribute(name);
        return v.isEmpty() ? def : Integer.parseInt(v.trim());
    }

    /** The text of the first child element of that name, or null. */
    public static String text(Element parent, String name) {
        Element e = child(parent, name);
        return e == null ? null : e.getTextContent();
    }

    public static Element child(Element parent, String name) {
        List<Element> l = children(parent, name);
        return l.isEmpty() ? null : l.get(0);
    }

    public static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n instanceof Element && (name == null || n.getNodeName().equals(name))) {
                list.add((Element) n);
            }
        }
        return list;
    }

    /** A comma-separated list of numbers, or null when the element is absent. */
    public static int[] ints(Element parent, String name) {
        String t = text(parent, name);
        return t == null ? null : toInts(t);
    }

    public static int[] toInts(String t) {
        if (t.trim().isEmpty()) {
            return new int[0];
        }
        String[] parts = t.split(",");
        int[] r = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            r[i] = Integer.parseInt(parts[i].trim());
        }
        return r;
    }

    /**
     * Sets the public fields of target named by the attributes and by the leaf child elements of
     * e, converting the text to the field's type.
     */
    public static void fill(Object target, Element e) {
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            set(target, attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
        }
        for (Element c : children(e, null)) {
            if (children(c, null).isEmpty()) {
                set(target, c.getNodeName(), c.getTextContent());
            }
        }
    }

    public static void set(Object target, String name, String text) {
        Field f = field(target.getClass(), name);
        if (f == null) {
            return;
        }
        Class<?> t = f.getType();
        Object v;
        if (t == int.class) {
            v = Integer.parseInt(text.trim());
        } else if (t == long.class) {
            v = Long.parseLong(text.trim());
        } else if (t == boolean.class) {
            v = Boolean.parseBoolean(text.trim());
        } else if (t == String.class) {
            v = text;
        } else if (t == int[].class) {
            v = toInts(text);
        } else if (t == long[].class) {
            int[] ints = toInts(text);
            long[] l = new long[ints.length];
            for (int i = 0; i < ints.length; i++) {
                l[i] = ints[i];
            }
            v = l;
        } else if (t == String[].class) {
            v = text.isEmpty() ? new String[0] : text.split(",", -1);
        } else {
            return;
        }
        try {
            f.set(target, v);
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** Fills one new object of type for each child element of that name. */
    public static <T> List<T> structs(Element parent, String name, Class<T> type) {
        List<T> list = new ArrayList<>();
        for (Element c : children(parent, name)) {
            try {
                T t = type.getDeclaredConstructor().newInstance();
                fill(t, c);
                list.add(t);
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        }
        return list;
    }

    private static Field field(Class<?> c, String name) {
        for (Field f : fields(c)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        return null;
    }

    private static List<Field> fields(Class<?> c) {
        List<Field> list = new ArrayList<>();
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (Modifier.isPublic(f.getModifiers()) && !Modifier.isStatic(f.getModifiers())) {
                    list.add(f);
                }
            }
        }
        return list;
    }
}
