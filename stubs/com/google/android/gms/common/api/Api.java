package com.google.android.gms.common.api;

/**
 * Stand-in for the Play services API handle a client builder is given (LocationServices.API).
 */
public final class Api {

    public Api() {
    }
}
