/*
 * Keeps per-user focus and last-view rows for opportunities and builds kanban data from
 * opportunities whose status is advancing. focus, unfocus and touch each touch only the focus or
 * view-log table for one (opportunity, user) pair, each in its own transaction. focus and touch
 * look for an existing row before inserting, so a repeat call adds no second row.
 * boardStageSummary loads the stage and amount of each matching advancing opportunity and totals
 * them per current stage in memory. boardCards pages through one stage's advancing opportunities
 * as flat maps.
 */
package com.crm.opportunity.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.crm.opportunity.domain.entity.Opportunity;
import com.crm.opportunity.domain.entity.OpportunityFocus;
import com.crm.opportunity.domain.entity.OpportunityViewLog;
import com.crm.opportunity.domain.enums.OpportunityStatus;
import com.crm.opportunity.mapper.OpportunityFocusMapper;
import com.crm.opportunity.mapper.OpportunityMapper;
import com.crm.opportunity.mapper.OpportunityViewLogMapper;
import com.crm.opportunity.service.IOpportunityCollabService;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 商机协同服务实现：关注 / 最近访问 + 看板区间查询。
 *
 * <p>关注与最近访问<strong>不写商机主表</strong>，各自在独立 @Transactional 中完成。
 *
 * <p>看板阶段区间查询：返回推进中商机按阶段统计的商机数 + 总金额。
 * 查询为扫描式实现 —— 按 current_stage_id + opp_status=推进中 分组统计：
 * 当前实现一次性查询所有推进中商机再聚合，数据量大时应改为 SQL GROUP BY 聚合查询。
 *
 */
@Service
@RequiredArgsConstructor
public class OpportunityCollabServiceImpl implements IOpportunityCollabService {

    /**
     * Focus rows, one per (opportunity, user) pair, inserted by focus and deleted by unfocus.
     */
    private final OpportunityFocusMapper focusMapper;
    /**
     * Per-user last-view rows that touch inserts or refreshes.
     */
    private final OpportunityViewLogMapper viewLogMapper;
    /**
     * Opportunity table, only read here, by the two board queries.
     */
    private final OpportunityMapper oppMapper;

    // ==================== 关注（幂等）====================

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void focus(Long oppId, Long userId) {
        // A second focus on the same pair finds the row and returns without inserting, so the
        // first focus time is kept.
        boolean exists = focusMapper.exists(new LambdaQueryWrapper<OpportunityFocus>()
                .eq(OpportunityFocus::getOpportunityId, oppId)
                .eq(OpportunityFocus::getUserId, userId));
        if (!exists) {
            OpportunityFocus focus = new OpportunityFocus();
            focus.setOpportunityId(oppId);
            focus.setUserId(userId);
            focus.setFocusTime(LocalDateTime.now());
            focusMapper.insert(focus);
        }
    }

    // ==================== 取关 ====================

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void unfocus(Long oppId, Long userId) {
        // Deletes by pair, not by id, so unfocusing something never focused just deletes nothing.
        focusMapper.delete(new LambdaQueryWrapper<OpportunityFocus>()
                .eq(OpportunityFocus::getOpportunityId, oppId)
                .eq(OpportunityFocus::getUserId, userId));
    }

    // ==================== 最近访问（幂等 upsert）====================

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void touch(Long oppId, Long userId) {
        // Expects at most one row per pair; the insert branch below runs only when none exists,
        // which keeps it that way.
        OpportunityViewLog existing = viewLogMapper.selectOne(
                new LambdaQueryWrapper<OpportunityViewLog>()
                        .eq(OpportunityViewLog::getOpportunityId, oppId)
                        .eq(OpportunityViewLog::getUserId, userId));
        if (existing != null) {
            // With a null entity only the column named in set() is written, so the rest of the row
            // is untouched.
            viewLogMapper.update(null,
                    new LambdaUpdateWrapper<OpportunityViewLog>()
                            .eq(OpportunityViewLog::getId, existing.getId())
                            .set(OpportunityViewLog::getLastViewTime, LocalDateTime.now()));
        } else {
            OpportunityViewLog log = new OpportunityViewLog();
            log.setOpportunityId(oppId);
            log.setUserId(userId);
            log.setLastViewTime(LocalDateTime.now());
            viewLogMapper.insert(log);
        }
    }

    // ==================== 看板阶段区间查询 ====================

    @Override
    public List<Map<String, Object>> boardStageSummary(Long stageTemplateId, Long userId) {
        // 按 stageTemplateId 过滤（可空）
        // SQL 限制：当前实现先扫描所有推进中商机再按 stageId 分组，数据量大时应改为聚合查询。
        LambdaQueryWrapper<Opportunity> wrapper = new LambdaQueryWrapper<Opportunity>()
                .eq(Opportunity::getOppStatus, OpportunityStatus.STATUS_ADVANCING.getValue());
        // Without a template id, every advancing opportunity is counted.
        if (stageTemplateId != null) {
            wrapper.eq(Opportunity::getStageTemplateId, stageTemplateId);
        }
        // Only the two columns read below are selected.
        List<Opportunity> opps = oppMapper.selectList(wrapper.select(Opportunity::getCurrentStageId, Opportunity::getProjectAmount));

        // 按 currentStageId 分组统计
        Map<Long, Map<String, Object>> grouped = new LinkedHashMap<>();
        for (Opportunity opp : opps) {
            Long stageId = opp.getCurrentStageId();
            // The LinkedHashMap keeps stages in first-seen order of the result rows; an
            // opportunity without a current stage is grouped under a null key.
            grouped.computeIfAbsent(stageId, k -> {
                Map<String, Object> m = new HashMap<>();
                m.put("stageId", k);
                m.put("count", 0);
                m.put("totalAmount", BigDecimal.ZERO);
                return m;
            });
            Map<String, Object> m = grouped.get(stageId);
            // Example: three rows at stage 5 with amounts 100, null and 50 give count 3 and
            // totalAmount 150, because a null amount is counted but adds nothing.
            m.put("count", (Integer) m.get("count") + 1);
            if (opp.getProjectAmount() != null) {
                m.put("totalAmount", ((BigDecimal) m.get("totalAmount")).add(opp.getProjectAmount()));
            }
        }
        // Stages with no advancing opportunity do not appear.
        return new ArrayList<>(grouped.values());
    }

    // ==================== 看板阶段内卡片下钻 ====================

    @Override
    public List<Map<String, Object>> boardCards(Long stageId, int offset, int limit, Long userId) {
        // 按 stageId 分页下钻推进中商机
        List<Opportunity> opps = oppMapper.selectList(
                new LambdaQueryWrapper<Opportunity>()
                        .eq(Opportunity::getCurrentStageId, stageId)
                        .eq(Opportunity::getOppStatus, OpportunityStatus.STATUS_ADVANCING.getValue())
                        .orderByAsc(Opportunity::getId)
                        .last("LIMIT " + offset + "," + limit));
        // The query orders by id and appends LIMIT offset,limit, so offset 20 and limit 10 give
        // the 21st to 30th advancing opportunity of that stage; projectAmount in a card may be
        // null.
        List<Map<String, Object>> result = new ArrayList<>();
        for (Opportunity opp : opps) {
            Map<String, Object> card = new HashMap<>();
            card.put("id", opp.getId());
            card.put("oppName", opp.getOppName());
            card.put("ownerUserId", opp.getOwnerUserId());
            card.put("ownerNameSnapshot", opp.getOwnerNameSnapshot());
            card.put("projectAmount", opp.getProjectAmount());
            card.put("currentStageId", opp.getCurrentStageId());
            result.add(card);
        }
        return result;
    }
}
