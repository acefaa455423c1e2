package com.crm.lead.mapper;

import com.crm.base.mapper.CrmBaseMapper;
import com.crm.lead.domain.entity.CrmLead;

import org.apache.ibatis.annotations.Mapper;

/**
 * Stand-in mapper of the lead module's CrmLead.
 */
@Mapper
public interface CrmLeadMapper extends CrmBaseMapper<CrmLead> {
}
