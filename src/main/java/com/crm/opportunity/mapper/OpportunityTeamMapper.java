package com.crm.opportunity.mapper;

import com.crm.base.mapper.CrmBaseMapper;
import com.crm.opportunity.domain.entity.OpportunityTeam;

import org.apache.ibatis.annotations.Mapper;

/**
 * 商机团队成员 Mapper
 */
@Mapper
public interface OpportunityTeamMapper extends CrmBaseMapper<OpportunityTeam> {
}
