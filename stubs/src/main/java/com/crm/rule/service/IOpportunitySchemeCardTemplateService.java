package com.crm.rule.service;

import com.crm.rule.domain.entity.OpportunitySchemeCardField;
import com.crm.rule.domain.entity.OpportunitySchemeCardTemplate;

import java.util.List;

/**
 * Stand-in for the rule module's scheme-card template service.
 */
public interface IOpportunitySchemeCardTemplateService {

    /** 发布中且适用范围为全部门或该部门的模板版本。 */
    List<OpportunitySchemeCardTemplate> listSelectableVersions(Long deptId);

    /** 版本下字段，按 seqNo 升序。 */
    List<OpportunitySchemeCardField> listFieldsOfVersion(Long templateId);
}
