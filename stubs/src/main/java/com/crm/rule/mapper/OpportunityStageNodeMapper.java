package com.crm.rule.mapper;

import com.crm.base.mapper.CrmBaseMapper;
import com.crm.rule.domain.entity.OpportunityStageNode;

import org.apache.ibatis.annotations.Mapper;

/**
 * Stand-in mapper of the rule module's OpportunityStageNode.
 */
@Mapper
public interface OpportunityStageNodeMapper extends CrmBaseMapper<OpportunityStageNode> {
}
