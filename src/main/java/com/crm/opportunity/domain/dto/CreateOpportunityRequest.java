package com.crm.opportunity.domain.dto;

import lombok.Data;

/**
 * 创建商机请求。
 */
@Data
public class CreateOpportunityRequest {

    /** 商机来源字典code */
    private String oppSource;

    /** 来源线索ID */
    private Long sourceLeadId;

    /** 商机名称 */
    private String opportunityName;

    /** 商机类型字典code */
    private String oppType;

    /** 行业 */
    private String industryCode;

    /** 招标形式 */
    private String bidForm;

    /** 属地类型 */
    private String localityType;

    /** 甲方是否明确 */
    private Integer partyAClear;

    /** 甲方名称 */
    private String partyA;

    /** 关联客户ID */
    private Long customerId;

    /** 关联客户名称 */
    private String customerName;

    /** 所在省 */
    private String provinceCode;

    /** 所在城市 */
    private String cityCode;

    /** 备注 */
    private String remark;
}
