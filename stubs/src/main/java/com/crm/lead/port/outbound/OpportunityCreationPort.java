package com.crm.lead.port.outbound;

/**
 * Stand-in for the lead module's outbound port: opens an opportunity from a lead.
 */
public interface OpportunityCreationPort {

    Long createOpportunity(CreateOpportunityCmd cmd);
}
