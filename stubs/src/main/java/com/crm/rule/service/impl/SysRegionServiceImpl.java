package com.crm.rule.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.crm.rule.domain.dto.SysRegionDTO;
import com.crm.rule.domain.entity.SysRegion;
import com.crm.rule.mapper.SysRegionMapper;
import com.crm.rule.service.ISysRegionService;

import java.util.List;
import java.util.Set;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * Stand-in for the region service, reading its own table.
 */
@Service
@RequiredArgsConstructor
public class SysRegionServiceImpl implements ISysRegionService {

    private final SysRegionMapper regionMapper;

    @Override
    public List<SysRegionDTO> listByCodes(Set<String> codes) {
        if (codes == null || codes.isEmpty()) {
            return List.of();
        }
        return regionMapper.selectList(new LambdaQueryWrapper<SysRegion>().in(SysRegion::getCode, codes))
                .stream().map(r -> new SysRegionDTO(r.getCode(), r.getName())).toList();
    }
}
