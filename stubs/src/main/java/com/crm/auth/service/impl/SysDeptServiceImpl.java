package com.crm.auth.service.impl;

import com.crm.auth.domain.entity.SysDept;
import com.crm.auth.mapper.SysDeptMapper;
import com.crm.auth.service.ISysDeptService;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * Stand-in for the auth module's department service, reading its own table.
 */
@Service
@RequiredArgsConstructor
public class SysDeptServiceImpl implements ISysDeptService {

    private final SysDeptMapper deptMapper;

    @Override
    public Map<Long, String> getDeptNames(Set<Long> deptIds) {
        if (deptIds == null || deptIds.isEmpty()) {
            return Map.of();
        }
        return deptMapper.selectByIds(deptIds).stream()
                .collect(Collectors.toMap(SysDept::getId, SysDept::getDeptName));
    }
}
