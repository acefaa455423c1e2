package com.crm.opportunity.mapper;

import com.crm.base.mapper.CrmBaseMapper;
import com.crm.opportunity.domain.entity.OpportunityViewLog;

import org.apache.ibatis.annotations.Mapper;

/**
 * 查看日志 Mapper
 */
@Mapper
public interface OpportunityViewLogMapper extends CrmBaseMapper<OpportunityViewLog> {
}
