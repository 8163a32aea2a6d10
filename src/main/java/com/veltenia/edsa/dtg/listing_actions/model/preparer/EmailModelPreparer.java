/*
 * Turns an '&'-separated string into an EmailModel: the first segment is taken as the address, and
 * later segments prefixed with subject= or body= supply those fields.
 */
package com.veltenia.edsa.dtg.listing_actions.model.preparer;

import com.veltenia.edsa.dtg.listing_actions.model.EmailModel;

import org.apache.commons.lang3.StringUtils;

public class EmailModelPreparer {

    private static final String SUBJECT_PARAMETER_NAME = "subject";
    private static final String BODY_PARAMETER_NAME = "body";

    public EmailModel prepareModel(String mailTo) {

        String emailAddress = "";
        String subject = null;
        String body = null;

        String[] parametersArray = StringUtils.split(mailTo, '&');

        if (parametersArray.length > 0) {
            emailAddress = parametersArray[0];

            // Every segment is checked, and a repeated key overwrites the earlier one, so the last
            // subject= or body= wins.
            for (String param : parametersArray) {
                if (StringUtils.startsWithIgnoreCase(param, SUBJECT_PARAMETER_NAME + "=")) {
                    subject = StringUtils.removeStart(param, SUBJECT_PARAMETER_NAME + "=");
                }
                if (StringUtils.startsWithIgnoreCase(param, BODY_PARAMETER_NAME + "=")) {
                    body = StringUtils.removeStart(param, BODY_PARAMETER_NAME + "=");
                }
            }
        }

        return new EmailModel(emailAddress, subject, body);
    }
}
