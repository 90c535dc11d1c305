/*
 * Data holder for an app listing read from a Firebase Realtime Database record; public field
 * names, snake_case ones included, must match the stored keys, and fields absent from the record
 * keep their empty or zero defaults.
 */
package velvarel.batteryalert.model;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class OurApplication {
    public String name = "";
    public String image = "";
    public String description = "";
    public String version = "";
    public String market_link = "";
    public String package_name = "";
    public int version_code = 0;

    /**
     * Firebase needs this no-argument constructor to create instances before filling the public
     * fields.
     */
    public OurApplication(){}

    public OurApplication(String name, String image, String description, String version, String market_link, String package_name, int version_code) {
        this.name = name;
        this.image = image;
        this.description = description;
        this.version = version;
        this.market_link = market_link;
        this.package_name = package_name;
        this.version_code = version_code;
    }
}
