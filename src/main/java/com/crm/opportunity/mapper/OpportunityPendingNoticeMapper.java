package com.crm.opportunity.mapper;

import com.crm.base.mapper.CrmBaseMapper;
import com.crm.opportunity.domain.entity.OpportunityPendingNotice;

import org.apache.ibatis.annotations.Mapper;

/**
 * 回收提醒待发 Mapper
 */
@Mapper
public interface OpportunityPendingNoticeMapper extends CrmBaseMapper<OpportunityPendingNotice> {
}
