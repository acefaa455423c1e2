package com.crm.lead.port.outbound;

/**
 * Stand-in for the lead module's port exception: the opportunity could not be opened.
 */
public class OpportunityCreationException extends RuntimeException {

    public OpportunityCreationException(String message, Throwable cause) {
        super(message, cause);
    }
}
