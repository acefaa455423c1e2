package com.crm.opportunity.mapper;

import com.crm.base.mapper.CrmBaseMapper;
import com.crm.opportunity.domain.entity.OpportunitySiteSurvey;

import org.apache.ibatis.annotations.Mapper;

/**
 * 现场勘测登记 Mapper
 */
@Mapper
public interface OpportunitySiteSurveyMapper extends CrmBaseMapper<OpportunitySiteSurvey> {
}
