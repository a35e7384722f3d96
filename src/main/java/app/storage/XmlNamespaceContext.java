/*
 * Implements NamespaceContext with two maps meant to mirror each other, prefix to URI and URI to
 * prefix, seeded with the xml binding. Lookups return null for unknown keys and throw
 * IllegalArgumentException for a null argument. The maps are public, so a caller adding a binding
 * must put it in both for the two directions to agree.
 */
package app.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * 名前空間を扱うためのクラス。
 */
public class XmlNamespaceContext implements NamespaceContext {
    @NonNull
    public final HashMap<String, String> uriByPrefix = new HashMap<>();
    /**
     * Holds one prefix per URI; putting a second prefix for the same URI replaces the first.
     */
    @NonNull
    public final HashMap<String, String> prefixByUri = new HashMap<>();

    public XmlNamespaceContext() {
        uriByPrefix.put(XMLConstants.XML_NS_PREFIX, XMLConstants.XML_NS_URI);
        prefixByUri.put(XMLConstants.XML_NS_URI, XMLConstants.XML_NS_PREFIX);
    }

    @Override
    @Nullable
    public String getNamespaceURI(@Nullable String prefix) {
        if (prefix == null) {
            throw new IllegalArgumentException();
        }
        return uriByPrefix.get(prefix);
    }

    @Override
    @Nullable
    public String getPrefix(@Nullable String namespaceUri) {
        if (namespaceUri == null) {
            throw new IllegalArgumentException();
        }
        return prefixByUri.get(namespaceUri);
    }

    @Override
    @Nullable
    public Iterator<String> getPrefixes(@Nullable String namespaceUri) {
        // A null URI throws through getPrefix, so the iterator yields at most one prefix.
        final String prefix = getPrefix(namespaceUri);
        final List<String> prefixes = new ArrayList<>();
        if (prefix != null) {
            prefixes.add(prefix);
        }
        return prefixes.iterator();
    }
}
