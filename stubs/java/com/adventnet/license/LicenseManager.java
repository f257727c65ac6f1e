/*
 * Stand-in for the product's licence check. It always refuses: no limit is granted, so every
 * licence-gated job stops at its gate (tests and tries begin behind the gate).
 */
package com.adventnet.license;

public final class LicenseManager {
    private LicenseManager() {
    }

    /** Whether the licence allows count units of the feature: never. */
    public static boolean isWithinLimit(String feature, int count) {
        return false;
    }

    /** The number of units of the feature the licence grants: none. */
    public static int getLimit(String feature) {
        return 0;
    }
}
