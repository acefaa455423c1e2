package com.crm.opportunity.query;

import com.crm.base.domain.result.PageResult;
import com.crm.opportunity.domain.dto.OpportunityDTO;
import com.crm.opportunity.domain.param.OpportunityPageParam;

/**
 * 读侧端口：按"我的商机视图"的保存筛选参数分页查询商机。
 */
public interface OpportunityViewQuery {

    /** 按保存视图筛选参数分页查询商机。 */
    PageResult<OpportunityDTO> pageOpportunities(OpportunityPageParam param);
}
