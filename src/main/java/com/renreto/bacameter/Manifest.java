package com.renreto.bacameter;

public final class Manifest {
  public static final class permission {
    /**
     * Permission required to receive remote push notifications.
     */
    public static final String C2D_MESSAGE = "com.renreto.bacameter.permission.C2D_MESSAGE";
    /**
     * Permission required to receive Google Maps data from the Google Maps server
     */
    public static final String MAPS_RECEIVE = "com.renreto.bacameter.permission.MAPS_RECEIVE";
  }
}
