package com.crm.opportunity.port.inbound;

/**
 * 商机转项目入站命令，由 impl 经 {@link com.crm.opportunity.state.OpportunityTransition} 推进商机状态。
 *
 * <p>字段：
 * <ul>
 *   <li>{@code opportunityId}：上游商机 ID
 *   <li>{@code schemeCardId}：方案卡 ID
 *   <li>{@code projectId}：目标项目 ID
 * </ul>
 */
public record ConvertToProjectCmd(
    Long opportunityId,
    Long schemeCardId,
    Long projectId) {}
