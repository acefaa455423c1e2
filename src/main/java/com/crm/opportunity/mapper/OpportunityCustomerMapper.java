package com.crm.opportunity.mapper;

import com.crm.base.mapper.CrmBaseMapper;
import com.crm.opportunity.domain.entity.OpportunityCustomer;

import org.apache.ibatis.annotations.Mapper;

/**
 * 商机关联客户 Mapper
 */
@Mapper
public interface OpportunityCustomerMapper extends CrmBaseMapper<OpportunityCustomer> {
}
