package com.crm.rule.mapper;

import com.crm.base.mapper.CrmBaseMapper;
import com.crm.rule.domain.entity.OpportunityPoolRule;

import org.apache.ibatis.annotations.Mapper;

/**
 * Stand-in mapper of the rule module's OpportunityPoolRule.
 */
@Mapper
public interface OpportunityPoolRuleMapper extends CrmBaseMapper<OpportunityPoolRule> {
}
