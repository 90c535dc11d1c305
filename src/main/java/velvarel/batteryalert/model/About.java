/*
 * Holds one text field read from a Firebase Realtime Database record; any other stored properties
 * are ignored.
 */
package velvarel.batteryalert.model;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class About {

    public String content = "";

    public About() {
    }

    public About(String content) {
        this.content = content;
    }
}
