/*
 * Handles the project module's callback that marks an opportunity converted. It loads the record,
 * returns quietly if it is already STATUS_CONVERTED, rejects every status other than
 * STATUS_ADVANCING, and otherwise runs the convert transition and then notifies the stage service,
 * all in one transaction that rolls back on any exception. A BusinessErrorException from the
 * transition or the stage call triggers a re-read, so a record converted meanwhile by another call
 * counts as success; anything else surfaces as OpportunityConvertException.
 */
package com.crm.opportunity.port.inbound.impl;

import com.crm.base.domain.exception.BusinessErrorException;
import com.crm.base.utils.EnumUtils;
import com.crm.opportunity.domain.entity.Opportunity;
import com.crm.opportunity.domain.enums.OpportunityStatus;
import com.crm.opportunity.mapper.OpportunityMapper;
import com.crm.opportunity.port.inbound.ConvertToProjectCmd;
import com.crm.opportunity.port.inbound.OpportunityConvertException;
import com.crm.opportunity.port.inbound.OpportunityConvertPort;
import com.crm.opportunity.stage.OpportunityStageService;
import com.crm.opportunity.state.OpportunityTransition;
import com.crm.opportunity.state.OpportunityTransitionCmd;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 商机→项目 ACL 适配器实现 —— 把 ConvertPort 命令翻译成 OpportunityTransition 调用。
 *
 * <p>异常策略：
 * <ul>
 *   <li>{@link OpportunityTransition#execute} 抛 {@link BusinessErrorException} 时，
 *       若商机已处于 STATUS_CONVERTED 则视为成功，否则包装为 {@link OpportunityConvertException} 重抛；</li>
 *   <li>商机不存在 / 状态不是推进中 → 抛 {@link OpportunityConvertException}。</li>
 * </ul>
 */
@Service
@RequiredArgsConstructor
public class OpportunityConvertPortImpl implements OpportunityConvertPort {

    /**
     * Operator ID passed to the transition this adapter triggers, since the inbound command
     * carries no operator.
     */
    private static final Long SYSTEM_OPERATOR = 0L;

    private final OpportunityMapper oppMapper;
    private final OpportunityTransition transition;
    private final OpportunityStageService stageService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void convert(ConvertToProjectCmd cmd) {
        Opportunity opp = oppMapper.selectById(cmd.opportunityId());
        if (opp == null) {
            throw new OpportunityConvertException("商机不存在或已被删除：" + cmd.opportunityId());
        }
        OpportunityStatus status = EnumUtils.getByValue(OpportunityStatus.class, opp.getOppStatus());
        // 幂等：重试 / 回调重复时不抛。
        // - 已 CONVERTED → no-op 返回；
        // - ADVANCING → 走 transition；
        // - 其它状态 → 抛异常。
        if (status == OpportunityStatus.STATUS_CONVERTED) {
            return;
        }
        if (status != OpportunityStatus.STATUS_ADVANCING) {
            throw new OpportunityConvertException(
                "仅推进中的商机可转项目，当前状态：" + opp.getOppStatus());
        }
        try {
            transition.execute(
                cmd.opportunityId(),
                new OpportunityTransitionCmd.ConvertToProjectCmd(
                    SYSTEM_OPERATOR, cmd.projectId(), cmd.schemeCardId()));
            // Runs only after the transition returned without throwing, and receives the instance
            // read at the start of the method, not a reloaded copy.
            stageService.onConvertedToProject(opp);
        } catch (BusinessErrorException e) {
            // 流转失败时重新读取：若已被并发转化成功，则视为成功
            Opportunity latest = oppMapper.selectById(cmd.opportunityId());
            // The row may have been deleted since the first read; a null row gives a null status,
            // which falls through to the rethrow.
            OpportunityStatus latestStatus = latest == null ? null
                : EnumUtils.getByValue(OpportunityStatus.class, latest.getOppStatus());
            if (latestStatus == OpportunityStatus.STATUS_CONVERTED) {
                return;
            }
            // Keeps the transition's message and cause for the caller.
            throw new OpportunityConvertException(e.getMessage(), e);
        }
    }

}
