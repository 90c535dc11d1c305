/*
 * Holds one battery-drain record as a Realm object keyed by a string id, with fields for type,
 * speed of level loss, time lost on a level, a timestamp, the level and a start flag. The
 * constructor seeds all seven fields through the realmSet$ accessors. Each realmGet$/realmSet$
 * pair implements the proxy interface by reading or writing its public field directly.
 */
package velvarel.batteryalert.realmdb;

import io.realm.BatteryDrainRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class BatteryDrain extends RealmObject implements BatteryDrainRealmProxyInterface {

    public String type;
    /**
     * The id must be unique among stored records, so the empty default from the constructor has to
     * be replaced before a second record is saved.
     */
    @PrimaryKey
    public String id;
    public double lostLevelSpeed;
    public long timeLostOnLevel;
    public long time;
    public int level;
    public boolean start;


    public BatteryDrain() {
        realmSet$id("");
        realmSet$type("");
        // Loss speed starts at 1 rather than 0, so a new record never begins with a zero speed;
        // the other numbers start at 0.
        realmSet$lostLevelSpeed(1);
        realmSet$timeLostOnLevel(0);
        realmSet$time(0);
        realmSet$level(0);
        realmSet$start(false);
    }

    /**
     * These accessors do no checking, so values pass through unchanged.
     */
    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public int realmGet$level() {
        return level;
    }

    @Override
    public double realmGet$lostLevelSpeed() {
        return lostLevelSpeed;
    }

    @Override
    public boolean realmGet$start() {
        return start;
    }

    @Override
    public long realmGet$time() {
        return time;
    }

    @Override
    public long realmGet$timeLostOnLevel() {
        return timeLostOnLevel;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$level(int level) {
        this.level = level;
    }

    @Override
    public void realmSet$lostLevelSpeed(double lostLevelSpeed) {
        this.lostLevelSpeed = lostLevelSpeed;
    }

    @Override
    public void realmSet$start(boolean start) {
        this.start = start;
    }

    @Override
    public void realmSet$time(long time) {
        this.time = time;
    }

    @Override
    public void realmSet$timeLostOnLevel(long timeLostOnLevel) {
        this.timeLostOnLevel = timeLostOnLevel;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }
}
