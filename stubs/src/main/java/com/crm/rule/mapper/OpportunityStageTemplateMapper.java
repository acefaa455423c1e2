package com.crm.rule.mapper;

import com.crm.base.mapper.CrmBaseMapper;
import com.crm.rule.domain.entity.OpportunityStageTemplate;

import org.apache.ibatis.annotations.Mapper;

/**
 * Stand-in mapper of the rule module's OpportunityStageTemplate.
 */
@Mapper
public interface OpportunityStageTemplateMapper extends CrmBaseMapper<OpportunityStageTemplate> {
}
