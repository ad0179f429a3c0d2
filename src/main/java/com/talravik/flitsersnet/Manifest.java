/*
 * Declares one permission name constant inside a nested permission class.
 */
package com.talravik.flitsersnet;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.talravik.flitsersnet.permission.MAPS_RECEIVE";
    }
}
