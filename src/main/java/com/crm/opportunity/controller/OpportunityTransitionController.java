/*
 * Turns each opportunity lifecycle action into one command record and runs it through the injected
 * OpportunityTransition for the given opportunity id. Every handler first reads the operator id
 * from SecurityUtils, so the acting user never comes from the request. It then builds the matching
 * OpportunityTransitionCmd variant from optional snapshot, reason or date fields. Batch endpoints
 * loop over the ids, making one execute call per id with the same command values. Success is
 * returned only when every execute call has returned without throwing.
 */
package com.crm.opportunity.controller;

import com.crm.base.domain.result.Result;
import com.crm.base.security.SecurityUtils;
import com.crm.opportunity.state.OpportunityTransition;
import com.crm.opportunity.state.OpportunityTransitionCmd;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.time.LocalDate;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 商机流转 REST API。
 *
 * <p>每个端点对应一条用户动作，路由到状态机。
 *
 * <p>operatorId 一律从 {@link SecurityUtils} 当前登录上下文获取，不接受前端参数。
 */
@Tag(name = "商机管理/商机流转")
@RestController
@RequestMapping("/api/opportunity")
@RequiredArgsConstructor
public class OpportunityTransitionController {

    /**
     * This is the controller's only collaborator. Every endpoint ends in its execute(id, cmd), and
     * the controller itself holds no per-request state.
     */
    private final OpportunityTransition transition;

    @Operation(summary = "领取商机（待领取→推进中，E1）")
    @PostMapping("/claim")
    public Result<Void> claim(
            @RequestParam("id") Long id,
            @RequestParam(value = "ownerNameSnapshot", required = false) String ownerNameSnapshot,
            @RequestParam(value = "ownerDeptId", required = false) Long ownerDeptId) {
        // The operator is resolved before the command is built. ownerNameSnapshot and ownerDeptId
        // are optional, so the ClaimCmd may carry nulls for them.
        Long operatorId = SecurityUtils.getRequiredUserId();
        transition.execute(id, new OpportunityTransitionCmd.ClaimCmd(
                operatorId, ownerNameSnapshot, ownerDeptId));
        return Result.success();
    }

    @Operation(summary = "批量领取（待领取→推进中，E1）")
    @PostMapping("/claim-batch")
    public Result<Void> claimBatch(
            @RequestParam("ids") List<Long> ids,
            @RequestParam(value = "ownerNameSnapshot", required = false) String ownerNameSnapshot,
            @RequestParam(value = "ownerDeptId", required = false) Long ownerDeptId) {
        // The operator is looked up once and shared, and each id gets its own ClaimCmd with
        // identical values. An exception for any id ends the loop: ids before it have already been
        // executed and later ones are not tried. An empty list makes no calls and still returns
        // success.
        Long operatorId = SecurityUtils.getRequiredUserId();
        for (Long id : ids) {
            transition.execute(id, new OpportunityTransitionCmd.ClaimCmd(
                    operatorId, ownerNameSnapshot, ownerDeptId));
        }
        return Result.success();
    }

    @Operation(summary = "分配商机给指定销售（待领取→推进中，E2）")
    @PostMapping("/assign")
    public Result<Void> assign(
            @RequestParam("id") Long id,
            @RequestParam("userId") Long userId,
            @RequestParam(value = "ownerNameSnapshot", required = false) String ownerNameSnapshot,
            @RequestParam(value = "ownerDeptId", required = false) Long ownerDeptId) {
        // The operator is whoever performs the assignment, while userId is the sales user
        // receiving it; the command carries both separately.
        Long operatorId = SecurityUtils.getRequiredUserId();
        transition.execute(id, new OpportunityTransitionCmd.AssignToUserCmd(
                operatorId, userId, ownerNameSnapshot, ownerDeptId));
        return Result.success();
    }

    @Operation(summary = "批量分配商机（待领取→推进中，E2）")
    @PostMapping("/assign-batch")
    public Result<Void> assignBatch(
            @RequestParam("ids") List<Long> ids,
            @RequestParam("userId") Long userId,
            @RequestParam(value = "ownerNameSnapshot", required = false) String ownerNameSnapshot,
            @RequestParam(value = "ownerDeptId", required = false) Long ownerDeptId) {
        // This follows the same per-id loop as claimBatch, with one target userId for every id. A
        // failure stops the remaining ids, and an empty list returns success without any calls.
        Long operatorId = SecurityUtils.getRequiredUserId();
        for (Long id : ids) {
            transition.execute(id, new OpportunityTransitionCmd.AssignToUserCmd(
                    operatorId, userId, ownerNameSnapshot, ownerDeptId));
        }
        return Result.success();
    }

    @Operation(summary = "抛公海（推进中→待领取，E3）")
    @PostMapping("/release-pool")
    public Result<Void> releasePool(
            @RequestParam("id") Long id,
            @RequestParam(value = "poolReason", required = false) String poolReason) {
        // poolReason is optional, so the ReleaseToPoolCmd may carry null.
        Long operatorId = SecurityUtils.getRequiredUserId();
        transition.execute(id, new OpportunityTransitionCmd.ReleaseToPoolCmd(
                operatorId, poolReason));
        return Result.success();
    }

    @Operation(summary = "暂缓（推进中→暂缓中，E4）")
    @PostMapping("/pause")
    public Result<Void> pause(
            @RequestParam("id") Long id,
            @RequestParam(value = "pauseReason", required = false) String pauseReason,
            @RequestParam(value = "pauseExpectedRestartDate", required = false)
            @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate pauseExpectedRestartDate,
            @RequestParam(value = "pauseRemark", required = false) String pauseRemark) {
        // pauseExpectedRestartDate binds as an ISO date (yyyy-MM-dd) when present. All three pause
        // fields are optional.
        Long operatorId = SecurityUtils.getRequiredUserId();
        transition.execute(id, new OpportunityTransitionCmd.PauseCmd(
                operatorId, pauseReason, pauseExpectedRestartDate, pauseRemark));
        return Result.success();
    }

    @Operation(summary = "取消暂缓（暂缓中→推进中，E5）")
    @PostMapping("/resume")
    public Result<Void> resume(@RequestParam("id") Long id) {
        Long operatorId = SecurityUtils.getRequiredUserId();
        // The resume command carries only the operator id; no reason or date is accepted.
        transition.execute(id, new OpportunityTransitionCmd.ResumeCmd(operatorId));
        return Result.success();
    }

    @Operation(summary = "关闭商机（推进中/暂缓中→已关闭，E6）")
    @PostMapping("/close")
    public Result<Void> close(
            @RequestParam("id") Long id,
            @RequestParam(value = "closeReason", required = false) String closeReason,
            @RequestParam(value = "closeRemark", required = false) String closeRemark) {
        // closeReason and closeRemark are optional and are passed to CloseCmd as given.
        Long operatorId = SecurityUtils.getRequiredUserId();
        transition.execute(id, new OpportunityTransitionCmd.CloseCmd(
                operatorId, closeReason, closeRemark));
        return Result.success();
    }

    @Operation(summary = "批量关闭（推进中/暂缓中→已关闭，E6）")
    @PostMapping("/close-batch")
    public Result<Void> closeBatch(
            @RequestParam("ids") List<Long> ids,
            @RequestParam(value = "closeReason", required = false) String closeReason,
            @RequestParam(value = "closeRemark", required = false) String closeRemark) {
        // Each id gets its own CloseCmd with the same reason and remark. The first exception stops
        // the loop, leaving earlier ids already executed.
        Long operatorId = SecurityUtils.getRequiredUserId();
        for (Long id : ids) {
            transition.execute(id, new OpportunityTransitionCmd.CloseCmd(
                    operatorId, closeReason, closeRemark));
        }
        return Result.success();
    }

    @Operation(summary = "重启商机（已关闭→推进中，E7）")
    @PostMapping("/reopen")
    public Result<Void> reopen(
            @RequestParam("id") Long id,
            @RequestParam(value = "reopenReason", required = false) String reopenReason) {
        // reopenReason is optional; the command records only it and the operator.
        Long operatorId = SecurityUtils.getRequiredUserId();
        transition.execute(id, new OpportunityTransitionCmd.ReopenCmd(
                operatorId, reopenReason));
        return Result.success();
    }

    @Operation(summary = "移交商机（推进中/暂缓中自环换owner，E9）")
    @PostMapping("/handover")
    public Result<Void> handover(
            @RequestParam("id") Long id,
            @RequestParam("expectedOwnerUserId") Long expectedOwnerUserId,
            @RequestParam("newOwnerUserId") Long newOwnerUserId,
            @RequestParam(value = "ownerNameSnapshot", required = false) String ownerNameSnapshot,
            @RequestParam(value = "ownerDeptId", required = false) Long ownerDeptId) {
        // Both the expected current owner and the new owner go into HandoverCmd unchanged; this
        // controller compares neither of them with any stored owner.
        Long operatorId = SecurityUtils.getRequiredUserId();
        transition.execute(id, new OpportunityTransitionCmd.HandoverCmd(
                operatorId, expectedOwnerUserId, newOwnerUserId, ownerNameSnapshot, ownerDeptId));
        return Result.success();
    }
}
