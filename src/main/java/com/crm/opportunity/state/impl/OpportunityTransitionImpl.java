/*
 * Applies opportunity status changes inside one database transaction and writes a history entry
 * for each. execute reads the row, checks its current status against the command's allowed
 * statuses, then hands off to the matching apply method by command type. Each apply method runs a
 * conditional update whose WHERE clause repeats the expected status, then records history only if
 * a row changed. checkCas throws when nothing was updated, and that rolls back the whole
 * transaction. executeRecycle moves many ADVANCING rows back to the pool in one batch, and
 * shiftFollowAnchor moves the follow-up time forward when a pause ends.
 */
package com.crm.opportunity.state.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.crm.base.domain.exception.BusinessErrorException;
import com.crm.base.utils.EnumUtils;
import com.crm.opportunity.constant.OpportunityConstants;
import com.crm.opportunity.domain.entity.Opportunity;
import com.crm.opportunity.domain.enums.OpportunityOpType;
import com.crm.opportunity.domain.enums.OpportunityStatus;
import com.crm.opportunity.history.OpportunityStatusHistoryRecorder;
import com.crm.opportunity.mapper.OpportunityMapper;
import com.crm.opportunity.state.OpportunityTransition;
import com.crm.opportunity.state.OpportunityTransitionCmd;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 商机状态变更编排类。分发指令到对应的 CAS 更新与历史记录动作。
 */
@Service
@RequiredArgsConstructor
public class OpportunityTransitionImpl implements OpportunityTransition {

    private final OpportunityMapper oppMapper;
    private final OpportunityStatusHistoryRecorder historyRecorder;

    /**
     * The row is read without a lock, so guard works on a snapshot that may already be stale. The
     * status condition inside each apply method's update is what catches a change made between the
     * read and the write.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void execute(Long oppId, OpportunityTransitionCmd cmd) {
        Opportunity opp = getOppOrThrow(oppId);
        // Checking first turns a wrong status seen at read time into CODE_STATUS_NOT_ALLOWED
        // rather than the CAS failure code. Only a change made after the read ends in
        // CODE_CAS_FAIL.
        guard(opp, cmd);
        // Each branch receives the pre-change snapshot, so history can record values the update is
        // about to overwrite, such as the previous owner or status.
        if (cmd instanceof OpportunityTransitionCmd.ClaimCmd c) {
            applyClaim(opp, c);
        } else if (cmd instanceof OpportunityTransitionCmd.AssignToUserCmd a) {
            applyAssignToUser(opp, a);
        } else if (cmd instanceof OpportunityTransitionCmd.ReleaseToPoolCmd r) {
            applyReleaseToPool(opp, r);
        } else if (cmd instanceof OpportunityTransitionCmd.PauseCmd p) {
            applyPause(opp, p);
        } else if (cmd instanceof OpportunityTransitionCmd.ResumeCmd r) {
            applyResume(opp, r);
        } else if (cmd instanceof OpportunityTransitionCmd.CloseCmd c) {
            applyClose(opp, c);
        } else if (cmd instanceof OpportunityTransitionCmd.ReopenCmd r) {
            applyReopen(opp, r);
        } else if (cmd instanceof OpportunityTransitionCmd.ConvertToProjectCmd c) {
            applyConvertToProject(opp, c);
        } else if (cmd instanceof OpportunityTransitionCmd.HandoverCmd h) {
            applyHandover(opp, h);
        }
    }

    /**
     * Returns how many rows moved to the pool. It returns 0 for null or empty input, and also when
     * none of the ids is currently ADVANCING. Ids in any other status are skipped without an
     * error.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public int executeRecycle(Collection<Long> oppIds) {
        if (oppIds == null || oppIds.isEmpty()) {
            return 0;
        }
        // last appends FOR UPDATE to the generated SQL, so the matched rows stay locked until this
        // transaction ends.
        List<Opportunity> toRecycle = oppMapper.selectList(
                new LambdaQueryWrapper<Opportunity>()
                        .in(Opportunity::getId, oppIds)
                        .eq(Opportunity::getOppStatus, OpportunityStatus.STATUS_ADVANCING.getValue())
                        .last("FOR UPDATE"));
        if (toRecycle.isEmpty()) {
            return 0;
        }
        // One history entry per locked row, each with 0L as the operator and the row's previous
        // owner taken from the locked read.
        for (Opportunity opp : toRecycle) {
            historyRecorder.record(opp.getId(), OpportunityOpType.RECYCLE,
                    OpportunityStatus.STATUS_ADVANCING.getValue(),
                    OpportunityStatus.STATUS_IN_POOL.getValue(), 0L,
                    "poolReason", OpportunityConstants.POOL_REASON_OVERDUE_RECYCLE,
                    "ownerUserIdBefore", opp.getOwnerUserId());
        }
        // The select above locks the rows until commit, so none leaves ADVANCING before this
        // update and each history row written above matches a row it changes. The return value
        // counts only the rows this statement actually changed.
        return oppMapper.update(null, new LambdaUpdateWrapper<Opportunity>()
                .in(Opportunity::getId, toRecycle.stream().map(Opportunity::getId).toList())
                .eq(Opportunity::getOppStatus, OpportunityStatus.STATUS_ADVANCING.getValue())
                .set(Opportunity::getOppStatus, OpportunityStatus.STATUS_IN_POOL.getValue())
                .set(Opportunity::getOwnerUserId, null)
                .set(Opportunity::getOwnerNameSnapshot, null)
                .set(Opportunity::getClaimTime, null)
                .set(Opportunity::getPoolReason, OpportunityConstants.POOL_REASON_OVERDUE_RECYCLE));
    }

    /**
     * Only an IN_POOL row can be claimed, and the operator becomes the owner. If two users claim
     * at once, the second update matches no row and fails its CAS check. claimTime and
     * lastValidFollowTime get the same timestamp.
     */
    private void applyClaim(Opportunity opp, OpportunityTransitionCmd.ClaimCmd cmd) {
        LocalDateTime now = LocalDateTime.now();
        int rows = oppMapper.update(null, new LambdaUpdateWrapper<Opportunity>()
                .eq(Opportunity::getId, opp.getId())
                .eq(Opportunity::getOppStatus, OpportunityStatus.STATUS_IN_POOL.getValue())
                .set(Opportunity::getOppStatus, OpportunityStatus.STATUS_ADVANCING.getValue())
                .set(Opportunity::getOwnerUserId, cmd.operatorId())
                .set(Opportunity::getOwnerNameSnapshot, cmd.ownerNameSnapshot())
                .set(Opportunity::getOwnerDeptId, cmd.ownerDeptId())
                .set(Opportunity::getClaimTime, now)
                .set(Opportunity::getLastValidFollowTime, now));
        checkCas(rows, "领取失败：商机可能已被他人领取，请刷新后重试");
        historyRecorder.record(opp.getId(), OpportunityOpType.CLAIM,
                OpportunityStatus.STATUS_IN_POOL.getValue(),
                OpportunityStatus.STATUS_ADVANCING.getValue(), cmd.operatorId());
    }

    /**
     * Same update as applyClaim except that the owner is cmd.userId rather than the operator.
     * History keeps both the operator and the assigned user.
     */
    private void applyAssignToUser(Opportunity opp, OpportunityTransitionCmd.AssignToUserCmd cmd) {
        LocalDateTime now = LocalDateTime.now();
        int rows = oppMapper.update(null, new LambdaUpdateWrapper<Opportunity>()
                .eq(Opportunity::getId, opp.getId())
                .eq(Opportunity::getOppStatus, OpportunityStatus.STATUS_IN_POOL.getValue())
                .set(Opportunity::getOppStatus, OpportunityStatus.STATUS_ADVANCING.getValue())
                .set(Opportunity::getOwnerUserId, cmd.userId())
                .set(Opportunity::getOwnerNameSnapshot, cmd.ownerNameSnapshot())
                .set(Opportunity::getOwnerDeptId, cmd.ownerDeptId())
                .set(Opportunity::getClaimTime, now)
                .set(Opportunity::getLastValidFollowTime, now));
        checkCas(rows, "分配失败：商机状态可能已变更");
        historyRecorder.record(opp.getId(), OpportunityOpType.ASSIGN,
                OpportunityStatus.STATUS_IN_POOL.getValue(),
                OpportunityStatus.STATUS_ADVANCING.getValue(),
                cmd.operatorId(), "assignToUserId", cmd.userId());
    }

    /**
     * Clears the owner id, name snapshot and claim time, and stores the pool reason. ownerDeptId
     * and lastValidFollowTime are left unchanged. The previous owner written to history comes from
     * the snapshot read in execute.
     */
    private void applyReleaseToPool(Opportunity opp, OpportunityTransitionCmd.ReleaseToPoolCmd cmd) {
        int rows = oppMapper.update(null, new LambdaUpdateWrapper<Opportunity>()
                .eq(Opportunity::getId, opp.getId())
                .eq(Opportunity::getOppStatus, OpportunityStatus.STATUS_ADVANCING.getValue())
                .set(Opportunity::getOppStatus, OpportunityStatus.STATUS_IN_POOL.getValue())
                .set(Opportunity::getOwnerUserId, null)
                .set(Opportunity::getOwnerNameSnapshot, null)
                .set(Opportunity::getClaimTime, null)
                .set(Opportunity::getPoolReason, cmd.poolReason()));
        checkCas(rows, "抛公海失败：商机状态可能已变更");
        historyRecorder.record(opp.getId(), OpportunityOpType.RELEASE,
                OpportunityStatus.STATUS_ADVANCING.getValue(),
                OpportunityStatus.STATUS_IN_POOL.getValue(),
                cmd.operatorId(), "poolReason", cmd.poolReason(),
                "ownerUserIdBefore", opp.getOwnerUserId());
    }

    /**
     * pauseTime is set to the current time here. applyResume later reads it to work out how long
     * the pause lasted.
     */
    private void applyPause(Opportunity opp, OpportunityTransitionCmd.PauseCmd cmd) {
        int rows = oppMapper.update(null, new LambdaUpdateWrapper<Opportunity>()
                .eq(Opportunity::getId, opp.getId())
                .eq(Opportunity::getOppStatus, OpportunityStatus.STATUS_ADVANCING.getValue())
                .set(Opportunity::getOppStatus, OpportunityStatus.STATUS_PAUSED.getValue())
                .set(Opportunity::getPauseTime, LocalDateTime.now())
                .set(Opportunity::getPauseReason, cmd.pauseReason())
                .set(Opportunity::getPauseExpectedRestartDate, cmd.pauseExpectedRestartDate())
                .set(Opportunity::getPauseRemark, cmd.pauseRemark()));
        checkCas(rows, "暂缓失败：商机状态可能已变更");
        historyRecorder.record(opp.getId(), OpportunityOpType.PAUSE,
                OpportunityStatus.STATUS_ADVANCING.getValue(),
                OpportunityStatus.STATUS_PAUSED.getValue(),
                cmd.operatorId(), "pauseReason", cmd.pauseReason(),
                "pauseExpectedRestartDate", cmd.pauseExpectedRestartDate(),
                "pauseRemark", cmd.pauseRemark());
    }

    /**
     * Clears all four pause fields and moves the follow anchor forward by the pause length. Both
     * inputs come from the snapshot, which is still accurate because the update matches only while
     * the row is PAUSED.
     */
    private void applyResume(Opportunity opp, OpportunityTransitionCmd.ResumeCmd cmd) {
        LocalDateTime now = LocalDateTime.now();
        int rows = oppMapper.update(null, new LambdaUpdateWrapper<Opportunity>()
                .eq(Opportunity::getId, opp.getId())
                .eq(Opportunity::getOppStatus, OpportunityStatus.STATUS_PAUSED.getValue())
                .set(Opportunity::getOppStatus, OpportunityStatus.STATUS_ADVANCING.getValue())
                .set(Opportunity::getPauseTime, null)
                .set(Opportunity::getPauseReason, null)
                .set(Opportunity::getPauseExpectedRestartDate, null)
                .set(Opportunity::getPauseRemark, null)
                .set(Opportunity::getLastValidFollowTime,
                        shiftFollowAnchor(opp.getLastValidFollowTime(), opp.getPauseTime(), now)));
        checkCas(rows, "取消暂缓失败：商机状态可能已变更");
        historyRecorder.record(opp.getId(), OpportunityOpType.RESUME,
                OpportunityStatus.STATUS_PAUSED.getValue(),
                OpportunityStatus.STATUS_ADVANCING.getValue(), cmd.operatorId());
    }

    /**
     * A close is accepted from either ADVANCING or PAUSED. The history from-status is therefore
     * the snapshot's status, not a fixed value. The pause fields are not cleared here.
     */
    private void applyClose(Opportunity opp, OpportunityTransitionCmd.CloseCmd cmd) {
        int rows = oppMapper.update(null, new LambdaUpdateWrapper<Opportunity>()
                .eq(Opportunity::getId, opp.getId())
                .in(Opportunity::getOppStatus,
                        OpportunityStatus.STATUS_ADVANCING.getValue(),
                        OpportunityStatus.STATUS_PAUSED.getValue())
                .set(Opportunity::getOppStatus, OpportunityStatus.STATUS_CLOSED.getValue()));
        checkCas(rows, "关闭失败：商机状态可能已变更");
        historyRecorder.record(opp.getId(), OpportunityOpType.CLOSE,
                opp.getOppStatus(), OpportunityStatus.STATUS_CLOSED.getValue(),
                cmd.operatorId(),
                "closeReason", cmd.closeReason(),
                "closeRemark", cmd.closeRemark());
    }

    /**
     * Only a CLOSED row can be reopened, and it returns to ADVANCING. Owner and pause fields keep
     * whatever values they had when it was closed.
     */
    private void applyReopen(Opportunity opp, OpportunityTransitionCmd.ReopenCmd cmd) {
        int rows = oppMapper.update(null, new LambdaUpdateWrapper<Opportunity>()
                .eq(Opportunity::getId, opp.getId())
                .eq(Opportunity::getOppStatus, OpportunityStatus.STATUS_CLOSED.getValue())
                .set(Opportunity::getOppStatus, OpportunityStatus.STATUS_ADVANCING.getValue()));
        checkCas(rows, "重启失败：商机状态可能已变更");
        historyRecorder.record(opp.getId(), OpportunityOpType.REOPEN,
                OpportunityStatus.STATUS_CLOSED.getValue(),
                OpportunityStatus.STATUS_ADVANCING.getValue(),
                cmd.operatorId(),
                "reopenReason", cmd.reopenReason());
    }

    /**
     * Only an ADVANCING row can be converted. projectId and schemeCardId are stored only in the
     * history entry, not on the opportunity row.
     */
    private void applyConvertToProject(Opportunity opp, OpportunityTransitionCmd.ConvertToProjectCmd cmd) {
        int rows = oppMapper.update(null, new LambdaUpdateWrapper<Opportunity>()
                .eq(Opportunity::getId, opp.getId())
                .eq(Opportunity::getOppStatus, OpportunityStatus.STATUS_ADVANCING.getValue())
                .set(Opportunity::getOppStatus, OpportunityStatus.STATUS_CONVERTED.getValue()));
        checkCas(rows, "转项目失败：商机状态可能已变更");
        historyRecorder.record(opp.getId(), OpportunityOpType.CONVERT,
                OpportunityStatus.STATUS_ADVANCING.getValue(),
                OpportunityStatus.STATUS_CONVERTED.getValue(),
                cmd.operatorId(),
                "projectId", cmd.projectId(),
                "schemeCardId", cmd.schemeCardId());
    }

    /**
     * The update also requires the owner to still equal expectedOwnerUserId. If a release, a
     * recycle or another handover happened after the caller read the owner, zero rows change and
     * the CAS check fails. Status does not change, so history records the snapshot status as both
     * from and to.
     */
    private void applyHandover(Opportunity opp, OpportunityTransitionCmd.HandoverCmd cmd) {
        int rows = oppMapper.update(null, new LambdaUpdateWrapper<Opportunity>()
                .eq(Opportunity::getId, opp.getId())
                .in(Opportunity::getOppStatus,
                        OpportunityStatus.STATUS_ADVANCING.getValue(),
                        OpportunityStatus.STATUS_PAUSED.getValue())
                .eq(Opportunity::getOwnerUserId, cmd.expectedOwnerUserId())
                .set(Opportunity::getOwnerUserId, cmd.newOwnerUserId())
                .set(Opportunity::getOwnerNameSnapshot, cmd.ownerNameSnapshot())
                .set(Opportunity::getOwnerDeptId, cmd.ownerDeptId()));
        checkCas(rows, "移交失败：商机可能已被他人移交或抛公海，请刷新后重试");
        historyRecorder.record(opp.getId(), OpportunityOpType.HANDOVER,
                opp.getOppStatus(), opp.getOppStatus(),
                cmd.operatorId(),
                "fromOwnerUserId", cmd.expectedOwnerUserId(),
                "toOwnerUserId", cmd.newOwnerUserId());
    }

    /**
     * A missing id fails with CODE_OPP_NOT_EXIST before any status check or update runs.
     */
    private Opportunity getOppOrThrow(Long oppId) {
        Opportunity opp = oppMapper.selectById(oppId);
        if (opp == null) {
            throw new BusinessErrorException(OpportunityConstants.CODE_OPP_NOT_EXIST, "商机不存在或已被删除");
        }
        return opp;
    }

    /**
     * A stored status value that EnumUtils cannot map to an OpportunityStatus is rejected the same
     * way as a status the command does not allow.
     */
    private void guard(Opportunity opp, OpportunityTransitionCmd cmd) {
        OpportunityStatus current = EnumUtils.getByValue(OpportunityStatus.class, opp.getOppStatus());
        if (current == null || !cmd.allowedFromStatuses().contains(current)) {
            throw new BusinessErrorException(OpportunityConstants.CODE_STATUS_NOT_ALLOWED, "当前状态不允许此操作");
        }
    }

    /**
     * Zero rows means the update's WHERE clause did not match the row. Throwing here rolls back
     * the transaction, so no history entry is written for that step.
     */
    private void checkCas(int rows, String message) {
        if (rows == 0) {
            throw new BusinessErrorException(OpportunityConstants.CODE_CAS_FAIL, message);
        }
    }

    /**
     * 解除暂缓时将跟进锚点后移暂缓时长。
     * <p>
     * 锚点为空时返回空；无暂缓时间或当前时间不晚于暂缓时间时保持原值。
     * </p>
     */
    static LocalDateTime shiftFollowAnchor(LocalDateTime anchor, LocalDateTime pauseTime, LocalDateTime now) {
        // A null anchor stays null, so a row with no follow-up time does not get one on resume.
        if (anchor == null) {
            return null;
        }
        // Example: anchor 10:00, paused at 12:00, resumed at 15:00. The pause lasted 3 hours, so
        // the anchor becomes 13:00. If now equals pauseTime or is earlier, or pauseTime is null,
        // the anchor is returned unchanged.
        if (pauseTime != null && now.isAfter(pauseTime)) {
            return anchor.plus(Duration.between(pauseTime, now));
        }
        return anchor;
    }
}
