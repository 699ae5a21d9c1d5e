package com.c.app.cache;

/**
 * One device's identity record: the device id (primary, and the same id as secondary), model,
 * creation time, seed and the Adler32 checksum of those fields (see DeviceStatsCache).
 */
public final class DeviceStats {

    private String primary;
    private String secondary;
    private long time;
    private String model;
    private String seed;
    private long checksum;

    public String getPrimary() {
        return primary;
    }

    public void setPrimary(String primary) {
        this.primary = primary;
    }

    public String getSecondary() {
        return secondary;
    }

    public void setSecondary(String secondary) {
        this.secondary = secondary;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSeed() {
        return seed;
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }

    public long getChecksum() {
        return checksum;
    }

    public void setChecksum(long checksum) {
        this.checksum = checksum;
    }
}
