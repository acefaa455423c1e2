package com.crm.lead.port.outbound;

/**
 * Stand-in for the lead module's command to open an opportunity from a lead.
 */
public record CreateOpportunityCmd(
        String opportunityName,
        String industryCode,
        String partyA,
        String provinceCode,
        String cityCode,
        String remark,
        Long ownerUserId,
        Long ownerDeptId,
        Long customerId,
        String intendedCustomer,
        Long sourceLeadId,
        String sourceLeadName,
        String sourcePhone,
        String sourceProductCode) {
}
