/*
 * Couples a Region with a country label; DEFAULT is the shared UNKNOWN instance with an empty
 * label.
 */
package com.renmenex.blob.Models;

/**
 * Where a server stands: its region and the country label shown next to it.
 */
public class RegionInfo {
    public static final RegionInfo DEFAULT = new RegionInfo(Region.UNKNOWN, "");

    public Region region;
    public String label;

    public RegionInfo(Region region, String country) {
        this.region = region;
        // The country argument is stored as label, which getName returns.
        this.label = country;
    }

    /**
     * Returns the country label, not the region's name.
     */
    public String getName() {
        return label;
    }
}
