package com.crm.rule.service;

import com.crm.rule.domain.dto.StageDisplay;
import com.crm.rule.domain.entity.OpportunityStageNode;
import com.crm.rule.domain.entity.OpportunityStageTemplate;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the rule module's stage template service.
 */
public interface IOpportunityStageTemplateService {

    OpportunityStageNode getNodeById(Long nodeId);

    /** 版本下节点，按 seqNo 升序。 */
    List<OpportunityStageNode> listNodesOfVersion(Long templateId);

    /** 节点名 + 同版本下一 seqNo 节点名。 */
    Map<Long, StageDisplay> describeStages(Set<Long> stageIds);

    /** 发布中的版本，无则 null。 */
    OpportunityStageTemplate getPublishedVersion();
}
