package com.emag.open;

/**
 * Stand-in for the sign-in SDK's session, which cannot be had here. The game center asks it after
 * each login attempt whether the session is up; this stand-in always answers that it is.
 */
public final class Session {
    public static boolean isReady() {
        return true;
    }
}
