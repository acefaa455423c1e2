package com.crm.opportunity.intake;

/**
 * 开商机入参（两条入口共用：直接创建 / 线索转入）。
 */
public record OpportunityIntakeSpec(
        IntakeSource source,
        String oppSource,
        String oppName,
        String oppType,
        String bidForm,
        String localityType,
        Integer partyAClear,
        String industryCode,
        String partyA,
        String provinceCode,
        String cityCode,
        String remark,
        Long ownerUserId,
        Long ownerDeptId,
        Long customerId,
        String customerName,
        Long sourceLeadId,
        String sourceLeadName,
        String sourcePhone,
        String sourceProductCode) {
}
