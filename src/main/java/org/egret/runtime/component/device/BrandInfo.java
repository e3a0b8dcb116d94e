/*
 * Classifies the device maker from Build.MANUFACTURER into a small enum, working it out once and
 * caching it in static fields.
 */
package org.egret.runtime.component.device;

import android.os.Build;

public class BrandInfo {
    public enum Brands {
        huawei,
        xiaomi,
        vivo,
        oppo,
        samsung,
        smartisan,
        unknown
    }
    private static Brands brand = null;
    private static boolean isOV = false;

    public static Brands getBrand() {
        // After the first call the cached value is returned. Matching lowercases the manufacturer
        // and tests substrings in branch order, so "HUAWEI" hits the first branch and anything
        // unmatched stays unknown.
        if (brand != null) return brand;
        else {
            brand = Brands.unknown;
            String manufacturer = Build.MANUFACTURER.toLowerCase();
            if (manufacturer.contains("huawei")) {
                brand = Brands.huawei;
            } else if (manufacturer.contains("xiaomi")) {
                brand = Brands.xiaomi;
            } else if (manufacturer.contains("vivo")) {
                isOV = true;
                brand = Brands.vivo;
            } else if (manufacturer.contains("oppo")) {
                isOV = true;
                brand = Brands.oppo;
            } else if (manufacturer.contains("samsung")) {
                brand = Brands.samsung;
            } else if (manufacturer.contains("smartisan")) {
                brand = Brands.smartisan;
            }
            return brand;
        }
    }

    /**
     * Reads only the cached field, so it returns false until getBrand has run at least once.
     */
    public static boolean isSmartisan() {
        return brand == Brands.smartisan;
    }
}
