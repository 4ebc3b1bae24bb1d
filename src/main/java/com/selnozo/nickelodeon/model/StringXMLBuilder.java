/*
 * Builds one XML element string from a tag name and value.
 */
package com.selnozo.nickelodeon.model;

public class StringXMLBuilder {

    public static String xmlRepresentation(String name, String value) {
        // Name "id" and value "7" give "<id>7</id>"; a null value yields "".
        return value != null ? String.format("<%s>%s</%s>", name, value, name) : "";
    }
}
