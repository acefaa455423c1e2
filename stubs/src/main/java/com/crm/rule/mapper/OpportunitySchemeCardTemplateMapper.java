package com.crm.rule.mapper;

import com.crm.base.mapper.CrmBaseMapper;
import com.crm.rule.domain.entity.OpportunitySchemeCardTemplate;

import org.apache.ibatis.annotations.Mapper;

/**
 * Stand-in mapper of the rule module's OpportunitySchemeCardTemplate.
 */
@Mapper
public interface OpportunitySchemeCardTemplateMapper extends CrmBaseMapper<OpportunitySchemeCardTemplate> {
}
