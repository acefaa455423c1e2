/*
 * Opens a new opportunity in one transaction for both entry sources. open first validates the
 * spec. It then returns the existing id when an opportunity already carries the same sourceLeadId.
 * Otherwise it reads the published stage template version and that version's first node, and
 * inserts the opportunity row. When a customer id is given, it also inserts a primary-intended
 * customer link. A failure anywhere rolls back both inserts.
 */
package com.crm.opportunity.intake;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.crm.opportunity.domain.entity.Opportunity;
import com.crm.opportunity.domain.entity.OpportunityCustomer;
import com.crm.opportunity.domain.enums.OpportunityStatus;
import com.crm.opportunity.mapper.OpportunityCustomerMapper;
import com.crm.opportunity.mapper.OpportunityMapper;
import com.crm.rule.domain.entity.OpportunityStageNode;
import com.crm.rule.domain.entity.OpportunityStageTemplate;
import com.crm.rule.service.IOpportunityStageTemplateService;

import java.time.LocalDateTime;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 开商机：两条入口（直接创建 / 线索转入）共用的写路径。
 *
 * <p>sourceLeadId 为幂等键：同一线索再次转入返回已有商机 id，不重复写。
 * 新商机绑定发布中的阶段模板版本并落首节点；有负责人则直接推进中，否则待领取。
 */
@Service
@RequiredArgsConstructor
public class OpportunityIntake {

    private final OpportunityMapper oppMapper;
    private final OpportunityCustomerMapper customerMapper;
    private final IOpportunityStageTemplateService stageTemplateService;

    /**
     * rollbackFor Exception makes checked exceptions roll back too. The unchecked
     * OpportunityIntakeException already rolls back by default.
     */
    @Transactional(rollbackFor = Exception.class)
    public Long open(OpportunityIntakeSpec spec) {
        // Blank includes whitespace-only names such as " ".
        if (StrUtil.isBlank(spec.oppName())) {
            throw new OpportunityIntakeException("商机名称必填");
        }
        // Only lead conversions must carry a lead id. A DIRECT spec may still carry one, and then
        // it takes part in the duplicate check below.
        if (spec.source() == IntakeSource.LEAD_CONVERT && spec.sourceLeadId() == null) {
            throw new OpportunityIntakeException("线索转入须携带来源线索");
        }
        // A partyAClear of exactly 1 requires a party A name. Null or any other value skips this
        // check.
        if (Integer.valueOf(1).equals(spec.partyAClear()) && StrUtil.isBlank(spec.partyA())) {
            throw new OpportunityIntakeException("甲方明确时甲方名称必填");
        }
        // Validation runs first, so a repeated lead conversion with an invalid spec is refused
        // instead of returning the existing id. selectOne expects at most one match; if several
        // rows share the lead id, MyBatis-Plus throws.
        if (spec.sourceLeadId() != null) {
            Opportunity existing = oppMapper.selectOne(new LambdaQueryWrapper<Opportunity>()
                    .eq(Opportunity::getSourceLeadId, spec.sourceLeadId()));
            if (existing != null) {
                return existing.getId();
            }
        }
        // No published version and a version with no nodes end in the same refusal. firstNode is
        // simply the first node listNodesOfVersion returns.
        OpportunityStageTemplate version = stageTemplateService.getPublishedVersion();
        OpportunityStageNode firstNode = version == null ? null
                : stageTemplateService.listNodesOfVersion(version.getId()).stream().findFirst().orElse(null);
        if (firstNode == null) {
            throw new OpportunityIntakeException("无发布中的商机阶段模板版本，无法创建商机");
        }

        LocalDateTime now = LocalDateTime.now();
        Opportunity opp = new Opportunity();
        opp.setOppName(spec.oppName());
        // A blank oppSource falls back to the source's default. For example, a blank value with
        // LEAD_CONVERT stores "LEAD_CONVERT". In that case spec.source() must be non-null.
        opp.setOppSource(StrUtil.isBlank(spec.oppSource()) ? spec.source().defaultOppSource() : spec.oppSource());
        // These dictionary and region codes are stored as "" instead of null when absent. partyA,
        // remark and the snapshot fields below keep null.
        opp.setOppType(StrUtil.nullToEmpty(spec.oppType()));
        opp.setBidForm(StrUtil.nullToEmpty(spec.bidForm()));
        opp.setLocalityType(StrUtil.nullToEmpty(spec.localityType()));
        opp.setIndustryCode(StrUtil.nullToEmpty(spec.industryCode()));
        opp.setProvinceCode(StrUtil.nullToEmpty(spec.provinceCode()));
        opp.setCityCode(StrUtil.nullToEmpty(spec.cityCode()));
        // An absent partyAClear is stored as 0.
        opp.setPartyAClear(spec.partyAClear() == null ? 0 : spec.partyAClear());
        opp.setPartyA(spec.partyA());
        opp.setRemark(spec.remark());
        opp.setOwnerUserId(spec.ownerUserId());
        opp.setOwnerDeptId(spec.ownerDeptId());
        // The origin department starts equal to the owner department. The owner is also recorded
        // as creator, which is null for a pooled opportunity.
        opp.setOriginDeptId(spec.ownerDeptId());
        opp.setCreatorUserId(spec.ownerUserId());
        // With an owner, the opportunity starts advancing, and its claim time and last valid
        // follow time both get the same now. Without an owner it goes to the pool, and those two
        // times stay null.
        if (spec.ownerUserId() != null) {
            opp.setOppStatus(OpportunityStatus.STATUS_ADVANCING.getValue());
            opp.setClaimTime(now);
            opp.setLastValidFollowTime(now);
        } else {
            opp.setOppStatus(OpportunityStatus.STATUS_IN_POOL.getValue());
        }
        // version cannot be null here, because firstNode is non-null only when a version was
        // found.
        opp.setStageTemplateId(version.getId());
        opp.setStageTemplateVersion(version.getVersionNo());
        opp.setCurrentStageId(firstNode.getId());
        opp.setSourceLeadId(spec.sourceLeadId());
        opp.setSourceLeadName(spec.sourceLeadName());
        opp.setSourcePhone(spec.sourcePhone());
        opp.setSourceProductCode(spec.sourceProductCode());
        opp.setPrimaryCustomerId(spec.customerId());
        opp.setPrimaryCustomerNameSnapshot(spec.customerName());
        // The id is assigned during insert (ASSIGN_ID on BaseEntity), so opp.getId() is set for
        // the customer row and for the return value.
        oppMapper.insert(opp);

        // Without a customer id no link row is written, though primaryCustomerNameSnapshot may
        // still hold a name. The link's name snapshot stores "" where the opportunity keeps null.
        if (spec.customerId() != null) {
            OpportunityCustomer customer = new OpportunityCustomer();
            customer.setOpportunityId(opp.getId());
            customer.setCustomerId(spec.customerId());
            customer.setCustomerNameSnapshot(StrUtil.nullToEmpty(spec.customerName()));
            customer.setIsPrimaryIntended(1);
            customer.setDeleteKey(0L);
            customerMapper.insert(customer);
        }
        return opp.getId();
    }
}
