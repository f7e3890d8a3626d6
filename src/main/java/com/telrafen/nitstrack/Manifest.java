/*
 * Declares the map-receive permission name as a string constant.
 */
package com.telrafen.nitstrack;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.telrafen.ntrackmob.maps.googlev2.permission.MAPS_RECEIVE";
    }
}
