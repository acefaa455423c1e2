/*
 * Turns a lead-conversion command into an opportunity intake. It builds an OpportunityIntakeSpec
 * with the source fixed to LEAD_CONVERT and that source's default opportunity source, hands it to
 * intake.open, and returns the ID it produces. Intake failures reach the lead module as its own
 * port's OpportunityCreationException, with the message and cause kept.
 */
package com.crm.opportunity.port.inbound.impl;

import com.crm.lead.port.outbound.CreateOpportunityCmd;
import com.crm.lead.port.outbound.OpportunityCreationException;
import com.crm.lead.port.outbound.OpportunityCreationPort;
import com.crm.opportunity.intake.IntakeSource;
import com.crm.opportunity.intake.OpportunityIntake;
import com.crm.opportunity.intake.OpportunityIntakeException;
import com.crm.opportunity.intake.OpportunityIntakeSpec;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * 商机创建 ACL 适配器实现 —— 把 Lead 模域的 {@link CreateOpportunityCmd} 翻译成
 * {@link OpportunityIntakeSpec} 后交给 {@link OpportunityIntake}，返回生成的商机 ID。
 *
 * <ul>
 *   <li>成功 → 返回 intake 给出的商机 ID；</li>
 *   <li>intake 抛 OpportunityIntakeException →
 *       抛 {@link OpportunityCreationException}。</li>
 * </ul>
 */
@Service
@RequiredArgsConstructor
public class OpportunityCreationPortImpl implements OpportunityCreationPort {

    private final OpportunityIntake intake;

    @Override
    public Long createOpportunity(CreateOpportunityCmd cmd) {
        // The spec is built positionally, so argument order must match its constructor exactly;
        // the four nulls fill slots for which the lead command has no value, and a swapped pair of
        // same-typed fields would compile without error.
        OpportunityIntakeSpec spec = new OpportunityIntakeSpec(
                // 来源 = LEAD_CONVERT。
                IntakeSource.LEAD_CONVERT,
                // 该来源的默认商机来源。
                IntakeSource.LEAD_CONVERT.defaultOppSource(),
                cmd.opportunityName(),
                null,
                null,
                null,
                null,
                cmd.industryCode(),
                cmd.partyA(),
                cmd.provinceCode(),
                cmd.cityCode(),
                cmd.remark(),
                cmd.ownerUserId(),
                cmd.ownerDeptId(),
                cmd.customerId(),
                cmd.intendedCustomer(),
                cmd.sourceLeadId(),
                cmd.sourceLeadName(),
                cmd.sourcePhone(),
                cmd.sourceProductCode()
        );
        try {
            // Only OpportunityIntakeException is translated; any other exception thrown by intake
            // passes through unchanged.
            return intake.open(spec);
        } catch (OpportunityIntakeException e) {
            // 转译为端口异常。
            throw new OpportunityCreationException(e.getMessage(), e);
        }
    }
}
