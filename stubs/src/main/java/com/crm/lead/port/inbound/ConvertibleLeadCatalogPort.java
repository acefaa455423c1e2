package com.crm.lead.port.inbound;

import java.util.List;

/**
 * Stand-in for the lead module's catalog of convertible leads.
 */
public interface ConvertibleLeadCatalogPort {

    /** 该负责人名下已领取 / 跟进中的线索。 */
    List<ConvertibleLeadView> listConvertibleLeads(Long ownerUserId);
}
