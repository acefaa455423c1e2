package com.crm.lead.port.inbound;

/**
 * Stand-in for the lead module's view of a lead that may be converted into an opportunity.
 */
public record ConvertibleLeadView(Long id, String leadName) {
}
