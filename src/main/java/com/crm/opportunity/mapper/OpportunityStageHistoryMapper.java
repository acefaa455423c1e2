package com.crm.opportunity.mapper;

import com.crm.base.mapper.CrmBaseMapper;
import com.crm.opportunity.domain.entity.OpportunityStageHistory;

import org.apache.ibatis.annotations.Mapper;

/**
 * 阶段变更流水 Mapper
 */
@Mapper
public interface OpportunityStageHistoryMapper extends CrmBaseMapper<OpportunityStageHistory> {
}
