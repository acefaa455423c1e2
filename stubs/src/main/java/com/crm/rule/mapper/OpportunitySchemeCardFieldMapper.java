package com.crm.rule.mapper;

import com.crm.base.mapper.CrmBaseMapper;
import com.crm.rule.domain.entity.OpportunitySchemeCardField;

import org.apache.ibatis.annotations.Mapper;

/**
 * Stand-in mapper of the rule module's OpportunitySchemeCardField.
 */
@Mapper
public interface OpportunitySchemeCardFieldMapper extends CrmBaseMapper<OpportunitySchemeCardField> {
}
