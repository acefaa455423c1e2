package com.crm.rule.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.crm.rule.domain.entity.OpportunitySchemeCardField;
import com.crm.rule.domain.entity.OpportunitySchemeCardTemplate;
import com.crm.rule.mapper.OpportunitySchemeCardFieldMapper;
import com.crm.rule.mapper.OpportunitySchemeCardTemplateMapper;
import com.crm.rule.service.IOpportunitySchemeCardTemplateService;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * Stand-in for the rule module's scheme-card template service, reading its own tables.
 */
@Service
@RequiredArgsConstructor
public class OpportunitySchemeCardTemplateServiceImpl implements IOpportunitySchemeCardTemplateService {

    private final OpportunitySchemeCardTemplateMapper templateMapper;
    private final OpportunitySchemeCardFieldMapper fieldMapper;

    @Override
    public List<OpportunitySchemeCardTemplate> listSelectableVersions(Long deptId) {
        return templateMapper.selectList(new LambdaQueryWrapper<OpportunitySchemeCardTemplate>()
                .eq(OpportunitySchemeCardTemplate::getPublished, 1)
                .and(w -> w.isNull(OpportunitySchemeCardTemplate::getDeptId)
                        .or().eq(deptId != null, OpportunitySchemeCardTemplate::getDeptId, deptId))
                .orderByAsc(OpportunitySchemeCardTemplate::getId));
    }

    @Override
    public List<OpportunitySchemeCardField> listFieldsOfVersion(Long templateId) {
        return fieldMapper.selectList(new LambdaQueryWrapper<OpportunitySchemeCardField>()
                .eq(OpportunitySchemeCardField::getTemplateId, templateId)
                .orderByAsc(OpportunitySchemeCardField::getSeqNo));
    }
}
