package com.crm.opportunity.mapper;

import com.crm.base.mapper.CrmBaseMapper;
import com.crm.opportunity.domain.entity.OpportunitySchemeCardValue;

import org.apache.ibatis.annotations.Mapper;

/**
 * 方案卡片值 Mapper
 */
@Mapper
public interface OpportunitySchemeCardValueMapper extends CrmBaseMapper<OpportunitySchemeCardValue> {
}
