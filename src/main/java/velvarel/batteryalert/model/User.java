/*
 * User record read from and written to Firebase through its public fields. The no-argument
 * constructor is the one the mapper calls, and the strings default to empty rather than null.
 */
package velvarel.batteryalert.model;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class User {
    public String id = "";
    public String email = "";
    public String name = "";
    public String image = "";
    public boolean premium = false;
    public String order_id = "";
    public String order_payload = "";

    public User() {
    }

    public User(String id, String email, String name, String image) {
        this.id = id;
        this.email = email;
        this.name = name;
        this.image = image;
    }
}
