package com.crm.opportunity.mapper;

import com.crm.base.mapper.CrmBaseMapper;
import com.crm.opportunity.domain.entity.OpportunityAttachment;

import org.apache.ibatis.annotations.Mapper;

/**
 * 商机附件 Mapper
 */
@Mapper
public interface OpportunityAttachmentMapper extends CrmBaseMapper<OpportunityAttachment> {
}
