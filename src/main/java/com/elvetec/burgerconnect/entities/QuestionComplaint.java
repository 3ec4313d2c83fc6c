/*
 * Question or complaint message that adds a fixed type, a subject and a content text to the shared
 * report fields. The type is chosen once in the constructor, and set fills every other field in
 * one call.
 */
package com.elvetec.burgerconnect.entities;

public final class QuestionComplaint extends AbstractReport {
    public static final int QUESTION = 0;
    public static final int COMPLAINT = 1;

    /**
     * Final, so a message cannot switch between question and complaint after construction.
     */
    private final int type;

    private String subject;
    private String content;

    public QuestionComplaint(int type) {
        super();
        // Any type other than QUESTION (0) or COMPLAINT (1) falls back to QUESTION; for example,
        // new QuestionComplaint(5).getType() returns 0.
        if (QUESTION == type || COMPLAINT == type) {
            this.type = type;
        } else {
            this.type = QUESTION;
        }
    }

    public String getSubject() {
        return subject;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public void setSubject(String subject) {
        this.subject = subject.trim();
    }

    public void setContent(String content) {
        this.content = content.trim();
    }

    public void set(
            String udid,
            String contactVoornamen,
            String contactVoorvoegsels,
            String contactGeboorteNaam,
            String contactPostcode,
            String contactHuisnummer,
            String contactHuisletter,
            String contactHuisnummerToevoeging,
            String contactStraatnaam,
            String contactWoonplaats,
            String contactEmail,
            String contactPhone,
            String locality,
            String municipality,
            String subject,
            String content) {
        // The udid is the only field stored untrimmed. The id is not touched here.
        this.udid = udid;
        // Fields are assigned in order, so a null argument throws NullPointerException at its trim
        // call and leaves the fields before it already overwritten.
        this.voornamen = contactVoornamen.trim();
        this.voorvoegsels = contactVoorvoegsels.trim();
        this.geboortenaam = contactGeboorteNaam.trim();
        this.postcode = contactPostcode.trim();
        this.huisnummer = contactHuisnummer.trim();
        this.huisletter = contactHuisletter.trim();
        this.huisnummertoevoeging = contactHuisnummerToevoeging.trim();
        this.straatnaam = contactStraatnaam.trim();
        this.woonplaats = contactWoonplaats.trim();
        this.contactEmail = contactEmail.trim();
        this.contactPhone = contactPhone.trim();
        this.locality = locality.trim();
        this.municipality = municipality.trim();
        this.subject = subject.trim();
        this.content = content.trim();
    }
}
