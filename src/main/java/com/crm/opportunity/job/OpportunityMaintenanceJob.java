/*
 * Runs on a schedule to sweep advancing opportunities that have a last valid follow time and match
 * each owner department to a published pool rule. From that rule it derives one recycle deadline
 * per opportunity, which decides both recycling and the reminder time. Reminders are written first
 * and skip any opportunity and plan time already stored. Recycling then goes through the
 * transition, and pending reminders for the recycle ids are marked invalid. No state is kept
 * between runs: repeat suppression relies only on the notice rows already in the database.
 */
package com.crm.opportunity.job;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.crm.opportunity.constant.OpportunityConstants;
import com.crm.opportunity.domain.entity.Opportunity;
import com.crm.opportunity.domain.entity.OpportunityPendingNotice;
import com.crm.opportunity.domain.enums.OpportunityStatus;
import com.crm.opportunity.mapper.OpportunityMapper;
import com.crm.opportunity.mapper.OpportunityPendingNoticeMapper;
import com.crm.opportunity.state.OpportunityTransition;
import com.crm.rule.domain.entity.OpportunityPoolRule;
import com.crm.rule.service.OpportunityPoolRuleMatcher;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 商机维护定时 Job。
 *
 * <p>流程：
 * <ol>
 *   <li>读取所有发布中的公海规则（{@code OpportunityPoolRuleMatcher.loadPublished}）</li>
 *   <li>查询 opp_status = STATUS_ADVANCING 且有最近有效跟进时间的商机</li>
 *   <li>对每条商机，用 {@code rules.match(ownerDeptId)} 找到适用规则</li>
 *   <li>若规则开启自动回收且已到回收时间点 → 列入回收；若规则开启回收提醒且已到提醒时间点 → 写一条 RECYCLE_REMIND pending_notice</li>
 *   <li>调用 {@code transition.executeRecycle} 回收，并将已回收商机的待发提醒置为失效</li>
 * </ol>
 *
 * <p>cron 默认每日 03:00，可通过 {@code crm.opportunity.maintenance-cron} 覆盖。
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class OpportunityMaintenanceJob {

    private final OpportunityPoolRuleMatcher matcher;
    private final OpportunityMapper oppMapper;
    private final OpportunityPendingNoticeMapper noticeMapper;
    private final OpportunityTransition transition;
    private final ObjectMapper objectMapper;

    @Scheduled(cron = "${crm.opportunity.maintenance-cron:0 0 3 * * ?}")
    public void execute() {
        // Taken once so every deadline comparison in this run uses the same instant.
        LocalDateTime now = LocalDateTime.now();
        log.info("[商机维护Job] 开始，now={}", now);

        // With no published rules nothing can match, so the run ends before any opportunity query.
        OpportunityPoolRuleMatcher.PublishedPoolRules rules = matcher.loadPublished();
        if (rules.isEmpty()) {
            log.info("[商机维护Job] 无发布中公海规则，跳过");
            return;
        }

        // 1) 取所有推进中商机
        List<Opportunity> advancing = oppMapper.selectList(
                new LambdaQueryWrapper<Opportunity>()
                        .eq(Opportunity::getOppStatus, OpportunityStatus.STATUS_ADVANCING.getValue())
                        .isNotNull(Opportunity::getLastValidFollowTime)
        );
        if (CollUtil.isEmpty(advancing)) {
            log.info("[商机维护Job] 无推进中商机，跳过");
            return;
        }

        // 2) 按规则分类：回收候选 + 提醒候选
        List<Long> recycleIds = new ArrayList<>();
        List<RemindCandidate> remindCandidates = new ArrayList<>();

        for (Opportunity opp : advancing) {
            OpportunityPoolRule rule = rules.match(opp.getOwnerDeptId());
            // Reminders are only considered under a rule with auto recycle on; a rule with
            // reminders on but recycling off produces nothing.
            if (rule == null || !isOn(rule.getAutoRecycleEnabled())) {
                continue;
            }
            // 用 last_valid_follow_time 作为有效跟进基准时间
            LocalDateTime anchor = opp.getLastValidFollowTime();
            // The query already excludes null follow times; this guard keeps plusDays from being
            // called on null.
            if (anchor == null) {
                continue;
            }
            // Example: anchor at day 0 10:00 with recycleDays 30 gives a deadline of day 30 10:00.
            LocalDateTime recycleAt = anchor.plusDays(rule.getRecycleDays());

            // Due when the deadline is now or earlier, so a deadline exactly equal to now is
            // recycled.
            boolean dueRecycle = !recycleAt.isAfter(now);
            if (dueRecycle) {
                recycleIds.add(opp.getId());
            }

            // 提醒：规则开启提醒 + 已过提前时刻
            if (isOn(rule.getRecycleRemindEnabled()) && rule.getRemindDays() != null) {
                // Continuing the example, remindDays 3 gives day 27 10:00. Every run from then on
                // re-selects the opportunity with the same planAt, which is what makes the dedup
                // key stable. A newer follow time shifts planAt and yields a new key.
                LocalDateTime planAt = recycleAt.minusDays(rule.getRemindDays());
                if (!planAt.isAfter(now)) {
                    remindCandidates.add(new RemindCandidate(opp, rule, recycleAt, planAt));
                }
            }
        }

        // 3) 写提醒 pending_notice（按 opp_id + plan_notify_time 去重防每日 cron 重复刷）
        int reminded = writePendingNotices(remindCandidates);
        log.info("[商机维护Job] 提醒完成：{} 条待发记录", reminded);

        // 4) 执行回收
        int recycled = recycleIds.isEmpty()
                ? 0
                : transition.executeRecycle(recycleIds);
        // An opportunity that is due both ways in one run gets its reminder inserted above, and
        // that reminder is then invalidated below if any recycle is reported.
        log.info("[商机维护Job] 回收完成：{} 条商机", recycled);

        // 5) 有商机被回收时，将这些商机待发的回收提醒置为失效
        int invalidated = recycled > 0 ? invalidatePendingReminds(recycleIds) : 0;
        if (invalidated > 0) {
            log.info("[商机维护Job] 已失效提醒：{} 条", invalidated);
        }

        log.info("[商机维护Job] 全部完成");
    }

    /**
     * 提醒候选 + 规则快照：用于写入提醒 payload。
     */
    private record RemindCandidate(Opportunity opp, OpportunityPoolRule rule, LocalDateTime recycleAt, LocalDateTime planAt) {}

    /**
     * 写入提醒记录，按 (opp_id, plan_notify_time) 去重——避免每日 cron 对同一 opp 同一计划时间重复入账。
     */
    private int writePendingNotices(List<RemindCandidate> candidates) {
        // Returning here also avoids building an IN condition from an empty id set.
        if (candidates.isEmpty()) {
            return 0;
        }
        // 加载当前已有的提醒记录用于判重
        Set<Long> oppIds = new HashSet<>();
        candidates.forEach(candidate -> oppIds.add(candidate.opp().getId()));
        // The lookup ignores notice status, so an invalidated or already-sent reminder with the
        // same key also blocks a rewrite. Both sides build the key from LocalDateTime.toString, so
        // the formats match.
        Set<String> existingKeys = noticeMapper.selectList(
                        new LambdaQueryWrapper<OpportunityPendingNotice>()
                                .in(OpportunityPendingNotice::getOpportunityId, oppIds)
                                .eq(OpportunityPendingNotice::getNoticeType,
                                        OpportunityConstants.NOTICE_TYPE_RECYCLE_REMIND))
                .stream()
                .map(n -> n.getOpportunityId() + "|" + n.getPlanNotifyTime())
                .collect(Collectors.toSet());

        int written = 0;
        for (RemindCandidate c : candidates) {
            String key = c.opp().getId() + "|" + c.planAt();
            if (existingKeys.contains(key)) {
                continue;
            }
            noticeMapper.insert(buildNotice(c));
            written++;
        }
        return written;
    }

    private OpportunityPendingNotice buildNotice(RemindCandidate c) {
        OpportunityPendingNotice notice = new OpportunityPendingNotice();
        notice.setOpportunityId(c.opp().getId());
        notice.setNoticeType(OpportunityConstants.NOTICE_TYPE_RECYCLE_REMIND);
        // The reminder goes to the opportunity's owner user at the time of this run.
        notice.setTargetUserId(c.opp().getOwnerUserId());
        notice.setPlanNotifyTime(c.planAt());
        notice.setNoticeStatus(OpportunityConstants.NOTICE_STATUS_PENDING);
        notice.setPayloadJson(buildPayload(c));
        return notice;
    }

    /**
     * LinkedHashMap keeps the JSON fields in insertion order.
     */
    private String buildPayload(RemindCandidate c) {
        try {
            Map<String, Object> payload = new LinkedHashMap<>();
            payload.put("recycleAt", c.recycleAt().toString());
            payload.put("recycleDays", c.rule().getRecycleDays());
            payload.put("remindDays", c.rule().getRemindDays());
            // Uses a fresh now() rather than the run's timestamp, and DAYS.between counts only
            // whole days, so 2.9 days becomes 2.
            payload.put("daysSinceLastFollow",
                    ChronoUnit.DAYS.between(c.opp().getLastValidFollowTime(), LocalDateTime.now()));
            payload.put("ruleCode", c.rule().getRuleCode());
            payload.put("ruleVersionNo", c.rule().getVersionNo());
            return objectMapper.writeValueAsString(payload);
        } catch (Exception e) {
            log.warn("[商机维护Job] 提醒 payload 序列化失败，oppId={}", c.opp().getId(), e);
            return null;
        }
    }

    /**
     * Changes only recycle-reminder rows still in pending status to invalid. The returned count
     * covers the rows the update reports as changed.
     */
    private int invalidatePendingReminds(List<Long> recycledIds) {
        return noticeMapper.update(null,
                new LambdaUpdateWrapper<OpportunityPendingNotice>()
                        .in(OpportunityPendingNotice::getOpportunityId, recycledIds)
                        .eq(OpportunityPendingNotice::getNoticeType, OpportunityConstants.NOTICE_TYPE_RECYCLE_REMIND)
                        .eq(OpportunityPendingNotice::getNoticeStatus, OpportunityConstants.NOTICE_STATUS_PENDING)
                        .set(OpportunityPendingNotice::getNoticeStatus, OpportunityConstants.NOTICE_STATUS_INVALID)
        );
    }

    /**
     * Only exactly 1 counts as on; null, 0 and any other value are off.
     */
    private boolean isOn(Integer flag) {
        return flag != null && flag == 1;
    }
}
