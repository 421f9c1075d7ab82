// Stand-in for the repackaged ksoap2 library (org.repackage.ksoap2), which no registry serves.
// Only the members the app calls are present.
package org.repackage.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * An operation call: its namespace and name, and the named properties sent as its child elements.
 */
public class SoapObject {

    final String namespace;
    final String name;
    final List<String> propertyNames = new ArrayList<>();
    final List<Object> propertyValues = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }
}
