package com.crm.opportunity.state;

import java.util.Collection;

/**
 * 商机状态流转入口。
 */
public interface OpportunityTransition {

    /**
     * 对指定商机驱动一次状态流转。
     *
     * @param opportunityId 商机 id
     * @param cmd           流转命令（sealed 子类之一，按流转语义携带参数）
     */
    void execute(Long opportunityId, OpportunityTransitionCmd cmd);

    /**
     * 批量回收商机。
     *
     * @param opportunityIds 待回收商机 id 集合
     * @return 成功执行回收条数
     */
    int executeRecycle(Collection<Long> opportunityIds);
}
