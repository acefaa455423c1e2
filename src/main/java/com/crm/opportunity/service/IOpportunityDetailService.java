package com.crm.opportunity.service;

import com.crm.opportunity.domain.dto.OpportunityDTO;

/**
 * 商机详情服务：详情查询 + 基本信息编辑。
 *
 */
public interface IOpportunityDetailService {

    /**
     * 查询详情。
     *
     * @param id 商机 ID
     * @return 商机 DTO（含基本信息）
     */
    OpportunityDTO getDetail(Long id);

    /**
     * 编辑基本信息。
     *
     * @param dto 待编辑的商机 DTO（id + 编辑字段）
     */
    void edit(OpportunityDTO dto);
}
