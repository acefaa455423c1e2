package com.crm.lead.service;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.crm.lead.domain.entity.CrmLead;
import com.crm.lead.mapper.CrmLeadMapper;
import com.crm.lead.port.inbound.ConvertibleLeadCatalogPort;
import com.crm.lead.port.inbound.ConvertibleLeadView;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * Stand-in for the lead module's catalog, reading the stand-in lead table.
 */
@Service
@RequiredArgsConstructor
public class ConvertibleLeadCatalogService implements ConvertibleLeadCatalogPort {

    private final CrmLeadMapper leadMapper;

    @Override
    public List<ConvertibleLeadView> listConvertibleLeads(Long ownerUserId) {
        return leadMapper.selectList(new LambdaQueryWrapper<CrmLead>()
                        .eq(CrmLead::getOwnerUserId, ownerUserId)
                        .in(CrmLead::getLeadStatus, "CLAIMED", "FOLLOWING")
                        .orderByAsc(CrmLead::getId))
                .stream().map(l -> new ConvertibleLeadView(l.getId(), l.getLeadName())).toList();
    }
}
