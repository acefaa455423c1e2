package com.crm.preference.service;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.crm.preference.domain.dto.SavedViewCondition;
import com.crm.preference.domain.dto.SavedViewDTO;
import com.crm.preference.domain.entity.SysSavedView;
import com.crm.preference.mapper.SysSavedViewMapper;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * Stand-in for the preference module's saved-view service, reading its own table.
 */
@Service
@RequiredArgsConstructor
public class SavedViewService {

    private final SysSavedViewMapper viewMapper;
    private final ObjectMapper objectMapper;

    /** 用户在该 scope 下的视图。 */
    public List<SavedViewDTO> list(Long userId, String scope) {
        return viewMapper.selectList(new LambdaQueryWrapper<SysSavedView>()
                        .eq(SysSavedView::getUserId, userId)
                        .eq(SysSavedView::getScope, scope)
                        .orderByAsc(SysSavedView::getId))
                .stream()
                .map(v -> new SavedViewDTO(String.valueOf(v.getId()), conditionsOf(v.getConditionsJson()),
                        v.getSortField(), v.getSortDirection()))
                .toList();
    }

    private List<SavedViewCondition> conditionsOf(String json) {
        if (StrUtil.isBlank(json)) {
            return List.of();
        }
        try {
            return objectMapper.readValue(json, new TypeReference<List<SavedViewCondition>>() {
            });
        } catch (JsonProcessingException e) {
            throw new IllegalStateException("saved view conditions are not valid JSON", e);
        }
    }
}
