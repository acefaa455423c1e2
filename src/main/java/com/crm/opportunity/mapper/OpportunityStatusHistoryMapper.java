package com.crm.opportunity.mapper;

import com.crm.base.mapper.CrmBaseMapper;
import com.crm.opportunity.domain.entity.OpportunityStatusHistory;

import org.apache.ibatis.annotations.Mapper;

/**
 * 状态变更流水 Mapper
 */
@Mapper
public interface OpportunityStatusHistoryMapper extends CrmBaseMapper<OpportunityStatusHistory> {
}
