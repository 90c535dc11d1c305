// Stand-in for the accessor interface Realm 3's annotation processor generates for BatteryCharge.
package io.realm;

public interface BatteryChargeRealmProxyInterface {

    String realmGet$id();

    String realmGet$type();

    double realmGet$chargingSpeed();

    long realmGet$timeChargeOnLevel();

    long realmGet$time();

    int realmGet$level();

    boolean realmGet$start();

    int realmGet$plugged();

    void realmSet$id(String id);

    void realmSet$type(String type);

    void realmSet$chargingSpeed(double chargingSpeed);

    void realmSet$timeChargeOnLevel(long timeChargeOnLevel);

    void realmSet$time(long time);

    void realmSet$level(int level);

    void realmSet$start(boolean start);

    void realmSet$plugged(int plugged);
}
