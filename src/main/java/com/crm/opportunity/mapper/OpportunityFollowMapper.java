package com.crm.opportunity.mapper;

import com.crm.base.mapper.CrmBaseMapper;
import com.crm.opportunity.domain.entity.OpportunityFollow;

import org.apache.ibatis.annotations.Mapper;

/**
 * 商机跟进记录 Mapper
 */
@Mapper
public interface OpportunityFollowMapper extends CrmBaseMapper<OpportunityFollow> {
}
