/*
 * Holds one charging record as a Realm object keyed by a string id, with fields for type, charging
 * speed, time on a level, a timestamp, the level, a start flag and plug state. The constructor
 * seeds all eight fields through the realmSet$ accessors. Each realmGet$/realmSet$ pair implements
 * the proxy interface by reading or writing the matching public field directly.
 */
package velvarel.batteryalert.realmdb;

import io.realm.BatteryChargeRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class BatteryCharge extends RealmObject implements BatteryChargeRealmProxyInterface {

    public String type;
    /**
     * Realm requires the primary key to be unique, so the empty id set by the constructor is only
     * a default; two records still holding it could not both be stored.
     */
    @PrimaryKey
    public String id;
    public double chargingSpeed;
    public long timeChargeOnLevel;
    public long time;
    public int level;
    public boolean start;
    public int plugged;

    public BatteryCharge() {
        realmSet$id("");
        realmSet$type("");
        // Charging speed starts at 1 rather than 0, so a fresh record carries a nonzero speed
        // until one is assigned; the other numeric fields start at 0.
        realmSet$chargingSpeed(1);
        realmSet$timeChargeOnLevel(0);
        realmSet$time(0);
        realmSet$level(0);
        realmSet$plugged(0);
        realmSet$start(false);
    }

    /**
     * None of these accessors validates or converts anything, so any level, speed or time value is
     * stored and returned exactly as given.
     */
    @Override
    public double realmGet$chargingSpeed() {
        return chargingSpeed;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public int realmGet$level() {
        return level;
    }

    @Override
    public int realmGet$plugged() {
        return plugged;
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
    public long realmGet$timeChargeOnLevel() {
        return timeChargeOnLevel;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$chargingSpeed(double chargingSpeed) {
        this.chargingSpeed = chargingSpeed;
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
    public void realmSet$plugged(int plugged) {
        this.plugged = plugged;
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
    public void realmSet$timeChargeOnLevel(long timeChargeOnLevel) {
        this.timeChargeOnLevel = timeChargeOnLevel;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }
}
