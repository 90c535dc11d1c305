// Stand-in for the accessor interface Realm 3's annotation processor generates for BatteryDrain.
package io.realm;

public interface BatteryDrainRealmProxyInterface {

    String realmGet$id();

    String realmGet$type();

    double realmGet$lostLevelSpeed();

    long realmGet$timeLostOnLevel();

    long realmGet$time();

    int realmGet$level();

    boolean realmGet$start();

    void realmSet$id(String id);

    void realmSet$type(String type);

    void realmSet$lostLevelSpeed(double lostLevelSpeed);

    void realmSet$timeLostOnLevel(long timeLostOnLevel);

    void realmSet$time(long time);

    void realmSet$level(int level);

    void realmSet$start(boolean start);
}
