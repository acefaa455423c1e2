/*
 * Reads one opportunity as a DTO and applies partial edits to its basic fields. getDetail and edit
 * both load the row by id and raise a business error when it is absent. edit then builds a sparse
 * update entity holding only the non-null DTO fields plus the loaded version, and writes it
 * through a wrapper matching the id, all in one transaction.
 */
package com.crm.opportunity.service.impl;

import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.crm.base.domain.entity.BaseEntity;
import com.crm.base.domain.exception.BusinessErrorException;
import com.crm.opportunity.domain.dto.OpportunityDTO;
import com.crm.opportunity.domain.entity.Opportunity;
import com.crm.opportunity.mapper.OpportunityMapper;
import com.crm.opportunity.service.IOpportunityDetailService;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 商机详情服务实现：详情查询 + 基本信息编辑。
 *
 * <p>编辑使用显式 LambdaUpdateWrapper 按 id 更新。
 *
 */
@Service
@RequiredArgsConstructor
public class OpportunityDetailServiceImpl implements IOpportunityDetailService {

    private final OpportunityMapper oppMapper;

    @Override
    public OpportunityDTO getDetail(Long id) {
        // A missing id yields an error whose message carries the id, rather than a null DTO.
        Opportunity entity = oppMapper.selectById(id);
        if (entity == null) {
            throw new BusinessErrorException("商机不存在：id=" + id);
        }
        return OpportunityDTO.fromEntity(entity);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void edit(OpportunityDTO dto) {
        // Checked before any query, since both the lookup and the update wrapper match on the id.
        if (dto.getId() == null) {
            throw new BusinessErrorException("编辑商机时 id 必填");
        }
        // 编辑前置条件：商机必须存在
        Opportunity existing = oppMapper.selectById(dto.getId());
        if (existing == null) {
            throw new BusinessErrorException("商机不存在：id=" + dto.getId());
        }
        // 编辑语义：仅更新基本信息字段
        LambdaUpdateWrapper<Opportunity> wrapper = new LambdaUpdateWrapper<Opportunity>()
                .eq(BaseEntity::getId, dto.getId());
        // Starts from a blank entity whose non-null defaults are cleared, so unset fields stay null
        // and are left out of the update.
        Opportunity update = new Opportunity();
        update.setOppName(null);
        update.setOppSource(null);
        update.setOppType(null);
        update.setIndustryCode(null);
        update.setBidForm(null);
        update.setLocalityType(null);
        update.setPartyAClear(null);
        update.setProvinceCode(null);
        update.setCityCode(null);
        // The optimistic lock matches and bumps the version of the row loaded above.
        update.setVersion(existing.getVersion());
        // 仅更新调用方显式传入的字段（null 不覆盖）
        if (dto.getOppName() != null) {
            // Example: a DTO carrying only oppName "X" and remark "R" changes just those two
            // columns plus the version; no field can be set back to null here, because null means
            // leave unchanged.
            update.setOppName(dto.getOppName());
        }
        if (dto.getOppSource() != null) {
            update.setOppSource(dto.getOppSource());
        }
        if (dto.getOppType() != null) {
            update.setOppType(dto.getOppType());
        }
        if (dto.getIndustryCode() != null) {
            update.setIndustryCode(dto.getIndustryCode());
        }
        if (dto.getBidForm() != null) {
            update.setBidForm(dto.getBidForm());
        }
        if (dto.getLocalityType() != null) {
            update.setLocalityType(dto.getLocalityType());
        }
        if (dto.getPartyAClear() != null) {
            update.setPartyAClear(dto.getPartyAClear());
        }
        // partyA, remark and projectAmount follow the same rule but have no clearing step above.
        if (dto.getPartyA() != null) {
            update.setPartyA(dto.getPartyA());
        }
        if (dto.getProvinceCode() != null) {
            update.setProvinceCode(dto.getProvinceCode());
        }
        if (dto.getCityCode() != null) {
            update.setCityCode(dto.getCityCode());
        }
        if (dto.getRemark() != null) {
            update.setRemark(dto.getRemark());
        }
        if (dto.getProjectAmount() != null) {
            update.setProjectAmount(dto.getProjectAmount());
        }
        // Runs in the same transaction as the lookup, using the version read at its start.
        oppMapper.update(update, wrapper);
    }
}
