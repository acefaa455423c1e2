package com.crm.opportunity.mapper;

import com.crm.base.mapper.CrmBaseMapper;
import com.crm.opportunity.domain.entity.OpportunityOplog;

import org.apache.ibatis.annotations.Mapper;

/**
 * 商机审计日志 Mapper
 */
@Mapper
public interface OpportunityOplogMapper extends CrmBaseMapper<OpportunityOplog> {
}
