package com.crm.opportunity.mapper;

import com.crm.base.mapper.CrmBaseMapper;
import com.crm.opportunity.domain.entity.OpportunitySchemeCard;

import org.apache.ibatis.annotations.Mapper;

/**
 * 方案卡片 Mapper
 */
@Mapper
public interface OpportunitySchemeCardMapper extends CrmBaseMapper<OpportunitySchemeCard> {
}
