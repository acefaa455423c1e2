package com.crm.opportunity.port.inbound;

/**
 * Project → Opportunity 回调端口 —— 项目立项后由 Project 模块调用，把商机推到 STATUS_CONVERTED。
 *
 * <p>impl 内部走 {@link com.crm.opportunity.state.OpportunityTransition} 状态机，
 * 不直接 {@code opportunityMapper.updateById}。
 */
public interface OpportunityConvertPort {

    /**
     * 把商机转入项目成功态。
     *
     * @param cmd 入站命令（含 opportunityId / schemeCardId / projectId）
     * @throws OpportunityConvertException 商机不存在、状态不匹配、状态流转失败等
     */
    void convert(ConvertToProjectCmd cmd);
}
