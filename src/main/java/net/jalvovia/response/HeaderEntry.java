/*
 * Mutable name and value pair. HttpResponse.parseHeaders keeps each header it does not map to a
 * field as one of these, with the value trimmed and the name as written.
 */
package net.jalvovia.response;

public class HeaderEntry {

    private String name;
    private String value;

    public HeaderEntry(String name, String value) {
        setName(name);
        setValue(value);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
