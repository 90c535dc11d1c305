/*
 * Immutable menu entry holding a tag, a display name and an int icon, set in the constructor and
 * only read afterwards.
 */
package velvarel.batteryalert.model;

public class Menu {
    private String tag;
    private String name;
    private int icon;

    public Menu(String tag, String name, int icon) {
        this.tag = tag;
        this.name = name;
        this.icon = icon;
    }

    public String getTag() {
        return tag;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}
