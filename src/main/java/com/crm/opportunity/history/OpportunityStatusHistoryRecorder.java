/*
 * Writes one opportunity_status_history row per status change through the mapper. record fills the
 * row from its arguments plus the current time. detailJson packs the varargs pairs into a JSON
 * object with the injected ObjectMapper, and the order of the pairs becomes the key order in the
 * stored JSON.
 */
package com.crm.opportunity.history;

import com.crm.opportunity.domain.entity.OpportunityStatusHistory;
import com.crm.opportunity.domain.enums.OpportunityOpType;
import com.crm.opportunity.mapper.OpportunityStatusHistoryMapper;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

/**
 * 商机状态迁移历史落库（每次状态流转一行，详情为 key/value 对的 JSON）。
 */
@Component
@RequiredArgsConstructor
public class OpportunityStatusHistoryRecorder {

    private final OpportunityStatusHistoryMapper historyMapper;
    private final ObjectMapper objectMapper;

    /**
     * @param detail 依次为 key, value, key, value…；为空时 detail 列为 null
     */
    public void record(Long oppId, OpportunityOpType opType, Integer fromStatus, Integer toStatus,
                       Long opUserId, Object... detail) {
        OpportunityStatusHistory history = new OpportunityStatusHistory();
        history.setOppId(oppId);
        history.setOpType(opType.name());
        history.setFromStatus(fromStatus);
        history.setToStatus(toStatus);
        history.setOpTime(LocalDateTime.now());
        history.setOpUserId(opUserId);
        history.setDetail(detailJson(detail));
        historyMapper.insert(history);
    }

    private String detailJson(Object... detail) {
        // With no varargs the detail column is null. A single argument still yields "{}", because
        // the loop below needs a full pair.
        if (detail.length == 0) {
            return null;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        // Steps by two and stops before an unpaired trailing key. For example, ("a", 1, "b") gives
        // {"a":1}.
        for (int i = 0; i + 1 < detail.length; i += 2) {
            // Keys pass through String.valueOf. A repeated key keeps its first position but takes
            // the later value.
            map.put(String.valueOf(detail[i]), detail[i + 1]);
        }
        try {
            return objectMapper.writeValueAsString(map);
        } catch (JsonProcessingException e) {
            // Wraps Jackson's checked exception so that record declares no checked exceptions.
            throw new IllegalStateException("status history detail is not serializable", e);
        }
    }
}
