/*
 * Holds the app's custom permission name as a string constant.
 */
package com.dalbetra;

public final class Manifest {
    public static final class permission {
        public static final String Anshijia3rdeye = "getui.permission.GetuiService.com.Anshijia3rdeye";
    }
}
