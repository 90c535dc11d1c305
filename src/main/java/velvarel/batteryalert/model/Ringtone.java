/*
 * Immutable pair of a URI string and a display name, both set in the constructor.
 */
package velvarel.batteryalert.model;

public class Ringtone {
    private String uri;
    private String name;

    public Ringtone(String uri, String name) {
        this.uri = uri;
        this.name = name;
    }

    public String getUri() {
        return uri;
    }

    public String getName() {
        return name;
    }
}
