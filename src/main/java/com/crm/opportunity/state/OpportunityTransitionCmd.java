/*
 * Defines the closed set of commands accepted by the status transition entry point, one record per
 * transition, each carrying its own inputs. Every command exposes operatorId and declares through
 * allowedFromStatuses which current statuses it may start from, so a caller can check the
 * opportunity's status against the command before acting. The sealed permits list lets a switch
 * over the command type cover all nine cases without a default branch.
 */
package com.crm.opportunity.state;

import com.crm.opportunity.domain.enums.OpportunityStatus;

import java.time.LocalDate;
import java.util.Set;

/**
 * 商机状态流转命令（sealed type）。
 *
 * <p>每种流转有独立 record 子类型，携带该流转所需的输入参数。
 */
public sealed interface OpportunityTransitionCmd
        permits OpportunityTransitionCmd.ClaimCmd,
                OpportunityTransitionCmd.AssignToUserCmd,
                OpportunityTransitionCmd.ReleaseToPoolCmd,
                OpportunityTransitionCmd.PauseCmd,
                OpportunityTransitionCmd.ResumeCmd,
                OpportunityTransitionCmd.CloseCmd,
                OpportunityTransitionCmd.ReopenCmd,
                OpportunityTransitionCmd.ConvertToProjectCmd,
                OpportunityTransitionCmd.HandoverCmd {

    /** 触发操作的员工 id。 */
    Long operatorId();

    /**
     * 该命令允许的流转前状态集合。
     *
     * @return 允许的当前状态集合
     */
    Set<OpportunityStatus> allowedFromStatuses();

    /** 员工从商机池认领。
     *
     *  @param ownerNameSnapshot    认领员工姓名快照
     *  @param ownerDeptId          认领员工部门 id
     */
    record ClaimCmd(Long operatorId, String ownerNameSnapshot, Long ownerDeptId) implements OpportunityTransitionCmd {
        /**
         * Set.of builds an immutable set; claim and assign both start only from the pool, but the
         * claimer is operatorId while assign names a separate userId.
         */
        @Override public Set<OpportunityStatus> allowedFromStatuses() {
            return Set.of(OpportunityStatus.STATUS_IN_POOL);
        }
    }

    /** 把池中商机指派给某员工。
     *
     *  @param userId               被指派员工 id
     *  @param ownerNameSnapshot    被指派员工姓名快照
     *  @param ownerDeptId          被指派员工部门 id
     */
    record AssignToUserCmd(Long operatorId, Long userId, String ownerNameSnapshot, Long ownerDeptId) implements OpportunityTransitionCmd {
        @Override public Set<OpportunityStatus> allowedFromStatuses() {
            return Set.of(OpportunityStatus.STATUS_IN_POOL);
        }
    }

    /** 推进中的商机退回商机池。 */
    record ReleaseToPoolCmd(Long operatorId, String poolReason) implements OpportunityTransitionCmd {
        @Override public Set<OpportunityStatus> allowedFromStatuses() {
            // Release, pause and convert all share advancing as their single source status.
            return Set.of(OpportunityStatus.STATUS_ADVANCING);
        }
    }

    /** 暂缓跟进推进中的商机（预计重启日期为日粒度）。 */
    record PauseCmd(Long operatorId,
                    String pauseReason,
                    LocalDate pauseExpectedRestartDate,
                    String pauseRemark) implements OpportunityTransitionCmd {
        @Override public Set<OpportunityStatus> allowedFromStatuses() {
            return Set.of(OpportunityStatus.STATUS_ADVANCING);
        }
    }

    /** 恢复跟进已暂缓的商机。 */
    record ResumeCmd(Long operatorId) implements OpportunityTransitionCmd {
        @Override public Set<OpportunityStatus> allowedFromStatuses() {
            // Resume is the only command whose sole source status is paused.
            return Set.of(OpportunityStatus.STATUS_PAUSED);
        }
    }

    /** 关闭推进中/暂缓中的商机。
     *
     *  @param closeReason 关闭原因
     *  @param closeRemark 关闭备注
     */
    record CloseCmd(Long operatorId, String closeReason, String closeRemark) implements OpportunityTransitionCmd {
        @Override public Set<OpportunityStatus> allowedFromStatuses() {
            // Two source statuses, so the same command ends both advancing and paused
            // opportunities.
            return Set.of(OpportunityStatus.STATUS_ADVANCING, OpportunityStatus.STATUS_PAUSED);
        }
    }

    /** 重新开启已关闭的商机。 */
    record ReopenCmd(Long operatorId, String reopenReason) implements OpportunityTransitionCmd {
        @Override public Set<OpportunityStatus> allowedFromStatuses() {
            // Reopen is the only command here that starts from closed.
            return Set.of(OpportunityStatus.STATUS_CLOSED);
        }
    }

    /** 把推进中的商机转为项目。
     *
     *  @param projectId    项目 id
     *  @param schemeCardId 方案卡 id
     */
    record ConvertToProjectCmd(Long operatorId, Long projectId, Long schemeCardId) implements OpportunityTransitionCmd {
        @Override public Set<OpportunityStatus> allowedFromStatuses() {
            return Set.of(OpportunityStatus.STATUS_ADVANCING);
        }
    }

    /** 转交推进中/暂缓中的商机。
     *
     *  @param expectedOwnerUserId 期望的当前负责人 id
     *  @param newOwnerUserId      新负责人 id
     *  @param ownerNameSnapshot   新负责人姓名快照
     *  @param ownerDeptId         新负责人部门 id
     */
    record HandoverCmd(Long operatorId,
                       Long expectedOwnerUserId,
                       Long newOwnerUserId,
                       String ownerNameSnapshot,
                       Long ownerDeptId) implements OpportunityTransitionCmd {
        @Override public Set<OpportunityStatus> allowedFromStatuses() {
            // Accepts the same two sources as close; expectedOwnerUserId names the owner the
            // caller expects to be current, next to the new owner's id, name snapshot and
            // department.
            return Set.of(OpportunityStatus.STATUS_ADVANCING, OpportunityStatus.STATUS_PAUSED);
        }
    }
}
