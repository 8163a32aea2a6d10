package com.veltenia.edsa.dtg.listing_actions.model;

/**
 * Recipient, subject and body of an e-mail built from a dtg-mailto link.
 */
public class EmailModel {

    private final String emailTo;
    private final String subject;
    private final String body;

    public EmailModel(String emailTo, String subject, String body) {
        this.emailTo = emailTo;
        this.subject = subject;
        this.body = body;
    }

    public String getEmailTo() {
        return emailTo;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }
}
