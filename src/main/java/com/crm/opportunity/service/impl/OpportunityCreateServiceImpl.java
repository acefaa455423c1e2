/*
 * Opens opportunities entered directly by a user and lists the leads that user may still convert.
 * createOpportunity checks the lead-conversion case, packs the request into an intake spec and
 * hands it to the intake component, turning intake failures into business errors.
 * listConvertibleLeads asks the lead module's catalog for the user's candidates and drops any lead
 * already recorded as the source lead of an existing opportunity.
 */
package com.crm.opportunity.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.crm.base.domain.exception.BusinessErrorException;
import com.crm.lead.port.inbound.ConvertibleLeadCatalogPort;
import com.crm.lead.port.inbound.ConvertibleLeadView;
import com.crm.opportunity.domain.dto.CreateOpportunityRequest;
import com.crm.opportunity.domain.entity.Opportunity;
import com.crm.opportunity.intake.IntakeSource;
import com.crm.opportunity.intake.OpportunityIntake;
import com.crm.opportunity.intake.OpportunityIntakeException;
import com.crm.opportunity.intake.OpportunityIntakeSpec;
import com.crm.opportunity.mapper.OpportunityMapper;
import com.crm.opportunity.service.IOpportunityCreateService;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class OpportunityCreateServiceImpl implements IOpportunityCreateService {

    private final OpportunityIntake intake;
    private final OpportunityMapper oppMapper;
    private final ConvertibleLeadCatalogPort convertibleLeadCatalog;

    @Override
    public Long createOpportunity(CreateOpportunityRequest request, Long ownerUserId) {
        // When the chosen source equals the lead-conversion default, a source lead id is required;
        // any other source may leave it null.
        if (IntakeSource.LEAD_CONVERT.defaultOppSource().equals(request.getOppSource())
                && request.getSourceLeadId() == null) {
            throw new BusinessErrorException("商机来源为「线索转入」时必须选择关联线索");
        }
        // The spec is always tagged DIRECT here, even when oppSource is the lead-conversion value;
        // arguments are positional, so their order must match the spec constructor.
        OpportunityIntakeSpec spec = new OpportunityIntakeSpec(
                IntakeSource.DIRECT,
                request.getOppSource(),
                request.getOpportunityName(),
                request.getOppType(),
                request.getBidForm(),
                request.getLocalityType(),
                request.getPartyAClear(),
                request.getIndustryCode(),
                request.getPartyA(),
                request.getProvinceCode(),
                request.getCityCode(),
                request.getRemark(),
                ownerUserId,
                null,
                request.getCustomerId(),
                request.getCustomerName(),
                request.getSourceLeadId(),
                null, null, null);
        // Intake errors are rethrown as BusinessErrorException with the same message, so callers
        // deal with a single exception type.
        try {
            return intake.open(spec);
        } catch (OpportunityIntakeException e) {
            throw new BusinessErrorException(e.getMessage());
        }
    }

    @Override
    public List<ConvertibleLeadView> listConvertibleLeads(Long ownerUserId) {
        List<ConvertibleLeadView> candidates = convertibleLeadCatalog.listConvertibleLeads(ownerUserId);
        // An empty candidate list is returned as is, skipping the opportunity query and its IN
        // clause.
        if (candidates.isEmpty()) {
            return candidates;
        }
        // Reads only the source-lead column of opportunities whose source lead is among the
        // candidates. Example: candidates 1, 2 and 3 with one opportunity sourced from lead 2
        // leave 1 and 3.
        Set<Long> takenLeadIds = oppMapper.selectList(
                        new LambdaQueryWrapper<Opportunity>()
                                .select(Opportunity::getSourceLeadId)
                                .in(Opportunity::getSourceLeadId,
                                        candidates.stream().map(ConvertibleLeadView::id).toList()))
                .stream()
                .map(Opportunity::getSourceLeadId)
                .collect(Collectors.toSet());
        return candidates.stream().filter(v -> !takenLeadIds.contains(v.id())).toList();
    }
}
