package com.crm.rule.service.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.crm.dict.service.DictQueryService;
import com.crm.rule.domain.dto.StageDisplay;
import com.crm.rule.domain.entity.OpportunityStageNode;
import com.crm.rule.domain.entity.OpportunityStageTemplate;
import com.crm.rule.mapper.OpportunityStageNodeMapper;
import com.crm.rule.mapper.OpportunityStageTemplateMapper;
import com.crm.rule.service.IOpportunityStageTemplateService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * Stand-in for the rule module's stage template service, reading its own tables.
 */
@Service
@RequiredArgsConstructor
public class OpportunityStageTemplateServiceImpl implements IOpportunityStageTemplateService {

    private static final String STAGE_DICT = "opp_stage";

    private final OpportunityStageTemplateMapper templateMapper;
    private final OpportunityStageNodeMapper nodeMapper;
    private final DictQueryService dictQueryService;

    @Override
    public OpportunityStageNode getNodeById(Long nodeId) {
        return nodeMapper.selectById(nodeId);
    }

    @Override
    public List<OpportunityStageNode> listNodesOfVersion(Long templateId) {
        if (templateId == null) {
            return List.of();
        }
        return nodeMapper.selectList(new LambdaQueryWrapper<OpportunityStageNode>()
                .eq(OpportunityStageNode::getTemplateId, templateId)
                .orderByAsc(OpportunityStageNode::getSeqNo));
    }

    @Override
    public Map<Long, StageDisplay> describeStages(Set<Long> stageIds) {
        Map<Long, StageDisplay> result = new HashMap<>();
        if (stageIds == null || stageIds.isEmpty()) {
            return result;
        }
        Set<Long> templateIds = nodeMapper.selectByIds(stageIds).stream()
                .map(OpportunityStageNode::getTemplateId).collect(Collectors.toSet());
        for (Long templateId : templateIds) {
            List<OpportunityStageNode> nodes = listNodesOfVersion(templateId);
            Map<String, String> labels = dictQueryService.getNames(STAGE_DICT,
                    nodes.stream().map(OpportunityStageNode::getStageDictCode).collect(Collectors.toSet()));
            for (int i = 0; i < nodes.size(); i++) {
                if (stageIds.contains(nodes.get(i).getId())) {
                    String next = i + 1 < nodes.size() ? nameOf(nodes.get(i + 1), labels) : null;
                    result.put(nodes.get(i).getId(), new StageDisplay(nameOf(nodes.get(i), labels), next));
                }
            }
        }
        return result;
    }

    @Override
    public OpportunityStageTemplate getPublishedVersion() {
        return templateMapper.selectList(new LambdaQueryWrapper<OpportunityStageTemplate>()
                        .eq(OpportunityStageTemplate::getPublished, 1)
                        .orderByDesc(OpportunityStageTemplate::getId))
                .stream().findFirst().orElse(null);
    }

    private String nameOf(OpportunityStageNode node, Map<String, String> labels) {
        return StrUtil.isNotBlank(node.getCustomNodeName()) ? node.getCustomNodeName() : labels.get(node.getStageDictCode());
    }
}
