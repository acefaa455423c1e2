/*
 * Endpoints for creating an opportunity owned by the calling user and for listing the leads that
 * user can link to a new opportunity. Both take the owner id from SecurityUtils.getRequiredUserId
 * rather than from the request.
 */
package com.crm.opportunity.controller;

import com.crm.base.domain.result.Result;
import com.crm.base.security.SecurityUtils;
import com.crm.lead.port.inbound.ConvertibleLeadView;
import com.crm.opportunity.domain.dto.CreateOpportunityRequest;
import com.crm.opportunity.service.IOpportunityCreateService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RequiredArgsConstructor
@Tag(name = "商机管理/商机新建")
@RestController
@RequestMapping("/api/opportunity")
public class OpportunityCreateController {

    private final IOpportunityCreateService createService;

    @Operation(summary = "新建商机（oppSource=线索转入 时须选关联线索）")
    @PostMapping
    public Result<Long> create(CreateOpportunityRequest request) {
        // With no @RequestBody, Spring binds CreateOpportunityRequest from query or form
        // parameters. The Long returned by createOpportunity is sent back as the result data.
        Long ownerUserId = SecurityUtils.getRequiredUserId();
        return Result.success(createService.createOpportunity(request, ownerUserId));
    }

    @Operation(summary = "可关联线索下拉候选（已领取/跟进中 且 未被商机占用）")
    @GetMapping("/convertible-leads")
    public Result<List<ConvertibleLeadView>> convertibleLeads() {
        // Candidates are scoped to the current user as owner.
        Long ownerUserId = SecurityUtils.getRequiredUserId();
        return Result.success(createService.listConvertibleLeads(ownerUserId));
    }
}
