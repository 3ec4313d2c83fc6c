/*
 * Plain holder for the fields that reports and question/complaint messages share: an id, a udid, a
 * postal address, locality and municipality, and the contact person's names, e-mail and phone. It
 * is package-private and abstract, so it is only used through its subclasses Report and
 * QuestionComplaint. Those subclasses either call the setters or write the protected fields
 * directly, as QuestionComplaint.set does. Getters return whatever was last stored.
 */
package com.elvetec.burgerconnect.entities;

abstract class AbstractReport {
    /**
     * Starts at -1 and changes only through setID, so -1 shows that no id has been assigned yet.
     */
    protected int		id = -1;
    protected String	udid;

    protected String	straatnaam;
    protected String	huisnummer;
    protected String	huisletter;
    protected String	huisnummertoevoeging;
    protected String	postcode;
    protected String	woonplaats;
    protected String	municipality;
    protected String	locality;

    protected String	voornamen;
    protected String	voorvoegsels;
    protected String	geboortenaam;
    protected String	contactEmail;
    protected String	contactPhone;

    public int getID() {
        return id;
    }

    public String getUDID()	{
        return udid;
    }

    public String getLocality() {
        return locality;
    }

    public String getMunicipality() {
        return municipality;
    }

    public String getVoornamen() {
        return voornamen;
    }

    public String getVoorvoegsels() {
        return voorvoegsels;
    }

    public String getGeboortenaam() {
        return geboortenaam;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getHuisnummer() {
        return huisnummer;
    }

    public String getHuisletter() {
        return huisletter;
    }

    public String getHuisnummerToevoeging() {
        return huisnummertoevoeging;
    }

    public String getStraatNaam() {
        return straatnaam;
    }

    public String getWoonplaats() {
        return woonplaats;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setID(int id) {
        this.id = id;
    }

    public void setUDID(String udid) {
        this.udid = udid;
    }

    /**
     * Unlike the other setters here, this one trims its argument, so a null locality throws
     * NullPointerException and "  Oldenzaal " is stored as "Oldenzaal".
     */
    public void setLocality(String locality) {
        this.locality = locality.trim();
    }

    /**
     * Stored exactly as given, untrimmed and possibly null, whereas QuestionComplaint.set trims
     * the municipality.
     */
    public void setMunicipality(String muni) {
        this.municipality = muni;
    }

    public void setVoornamen(String val) {
        this.voornamen = val;
    }

    public void setVoorvoegsels(String val) {
        this.voorvoegsels = val;
    }

    public void setGeboortenaam(String val) {
        this.geboortenaam = val;
    }

    public void setPostcode(String val) {
        this.postcode = val;
    }

    public void setHuisnummer(String val) {
        this.huisnummer = val;
    }

    public void setHuisletter(String val) {
        this.huisletter = val;
    }

    public void setHuisnummerToevoeging(String val) {
        this.huisnummertoevoeging = val;
    }

    public void setStraatNaam(String val) {
        this.straatnaam = val;
    }

    public void setWoonplaats(String val) {
        this.woonplaats = val;
    }

    public void setContactEmail(String val) {
        this.contactEmail = val;
    }

    public void setContactPhone(String val) {
        this.contactPhone = val;
    }
}
