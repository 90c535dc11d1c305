/*
 * Option entry whose type, name and two icon values are fixed at construction, plus mutable active
 * and brightness state. Until the setters run, isActive is false and brightness is 0.
 */
package velvarel.batteryalert.model;

public class Options {
    private String type;
    private String name;
    private int normal_icon;
    private int active_icon;
    private boolean active;
    private int brightness;

    public Options(String type, String name, int normal_icon, int active_icon) {
        this.type = type;
        this.name = name;
        this.normal_icon = normal_icon;
        this.active_icon = active_icon;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getNormal_icon() {
        return normal_icon;
    }

    public int getActive_icon() {
        return active_icon;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }
}
