package com.crm.opportunity.mapper;

import com.crm.base.mapper.CrmBaseMapper;
import com.crm.opportunity.domain.entity.Opportunity;

import org.apache.ibatis.annotations.Mapper;

/**
 * 商机主 Mapper
 */
@Mapper
public interface OpportunityMapper extends CrmBaseMapper<Opportunity> {
}
