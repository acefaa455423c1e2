package com.crm.opportunity.mapper;

import com.crm.base.mapper.CrmBaseMapper;
import com.crm.opportunity.domain.entity.OpportunityFocus;

import org.apache.ibatis.annotations.Mapper;

/**
 * 商机重点关注 Mapper
 */
@Mapper
public interface OpportunityFocusMapper extends CrmBaseMapper<OpportunityFocus> {
}
