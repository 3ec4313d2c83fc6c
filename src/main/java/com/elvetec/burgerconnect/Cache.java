package com.elvetec.burgerconnect;

/**
 * Process-wide values shared by the screens.
 */
public class Cache {
    /**
     * The skin of the user's municipality, set by SplashScreen (or rebuilt by MeldTabScreen from
     * its saved state).
     */
    public static Skin skin;

    /**
     * Only the static skin is used; it stays null until a screen sets it.
     */
    private Cache() {
        //only static usage
    }
}
