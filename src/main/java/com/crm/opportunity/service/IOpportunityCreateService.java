/*
 * Declares the entry points for opening an opportunity for a given owner and for listing the leads
 * that owner can still convert.
 */
package com.crm.opportunity.service;

import com.crm.lead.port.inbound.ConvertibleLeadView;
import com.crm.opportunity.domain.dto.CreateOpportunityRequest;

import java.util.List;

/**
 * 商机创建应用服务。
 */
public interface IOpportunityCreateService {

    Long createOpportunity(CreateOpportunityRequest request, Long ownerUserId);

    /**
     * 列出当前用户可转入商机的线索。
     *
     * <p>跨模块读取经 {@code ConvertibleLeadCatalogPort}；为避免同一线索重复转入，
     * 已转商机的线索会被过滤（保留在列表中意味着"尚未转入商机"）。
     */
    List<ConvertibleLeadView> listConvertibleLeads(Long ownerUserId);
}
