package com.crm.opportunity.mapper;

import com.crm.base.mapper.CrmBaseMapper;
import com.crm.opportunity.domain.entity.OpportunityWorkPlan;

import org.apache.ibatis.annotations.Mapper;

/**
 * 商机作战计划 Mapper
 */
@Mapper
public interface OpportunityWorkPlanMapper extends CrmBaseMapper<OpportunityWorkPlan> {
}
