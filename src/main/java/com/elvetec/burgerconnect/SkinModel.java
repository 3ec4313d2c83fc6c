package com.elvetec.burgerconnect;

import java.io.Serializable;

/**
 * What the backend's skin answer carries for a municipality, plus the fetched header images, so a
 * Skin can be rebuilt from a saved model without the network. A new SkinModel names nothing: no
 * greeting, authority 0 and no colours or images, so Skin takes the application's own.
 */
public class SkinModel implements Serializable {
    /**
     * Fixed, so a saved model still reads back after compatible field changes. An incompatible
     * change to a field makes reading a saved model fail.
     */
    private static final long serialVersionUID = 1L;

    /**
     * obtainColors throws rather than leave this 0 when the answer lacks it.
     */
    public int authority_id;
    public String municipality;
    /**
     * Welcome text on the report tab's home page; null or empty hides it.
     */
    public String greeting;

    /*
     * Colours as "#RRGGBB", or null when the skin names none
     */
    public String backgroundColor;
    public String navigationBarColor;
    public String textColor;
    public String stepBarActiveTextColor;
    public String stepBarInactiveTextColor;

    /*
     * Header image ids (for ApplicationConstants.FETCH_IMAGE_FROM_BACKEND_URL), or null
     */
    public String morHeader;
    public String vrgHeader;
    public String klaHeader;

    /*
     * The fetched header images (PNG or JPEG bytes), or null
     */
    public byte[] morHeaderImage;
    public byte[] vrgHeaderImage;
    public byte[] klaHeaderImage;
}
