/*
 * REST endpoints for per-user collaboration on opportunities: focusing and unfocusing, recording a
 * detail view, and reading the stage board. Each handler resolves the current user through
 * SecurityUtils.getRequiredUserId and passes it with the request values to
 * IOpportunityCollabService. It returns either an empty Result or one carrying the service's data,
 * and the controller keeps no state of its own.
 */
package com.crm.opportunity.controller;

import com.crm.base.domain.result.Result;
import com.crm.base.security.SecurityUtils;
import com.crm.opportunity.service.IOpportunityCollabService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RequiredArgsConstructor
@Tag(name = "商机管理/协作")
@RestController
@RequestMapping("/api/opportunity")
public class OpportunityCollabController {

    private final IOpportunityCollabService collabService;

    @Operation(summary = "关注商机")
    @PostMapping("/focus")
    public Result<Void> focus(@RequestParam("oppId") Long oppId) {
        Long userId = SecurityUtils.getRequiredUserId();
        collabService.focus(oppId, userId);
        return Result.success();
    }

    @Operation(summary = "取关商机")
    @PostMapping("/unfocus")
    public Result<Void> unfocus(@RequestParam("oppId") Long oppId) {
        Long userId = SecurityUtils.getRequiredUserId();
        collabService.unfocus(oppId, userId);
        return Result.success();
    }

    @Operation(summary = "批量关注")
    @PostMapping("/focus-batch")
    public Result<Void> focusBatch(@RequestParam("ids") List<Long> ids) {
        Long userId = SecurityUtils.getRequiredUserId();
        // Each id goes to its own focus call. An empty list makes no calls and still returns
        // success. An exception on one id ends the loop after the earlier ids were already passed
        // to focus.
        for (Long id : ids) {
            collabService.focus(id, userId);
        }
        return Result.success();
    }

    @Operation(summary = "上报商机访问（打开详情时调用）")
    @PostMapping("/view-touch")
    public Result<Void> viewTouch(@RequestParam("oppId") Long oppId) {
        Long userId = SecurityUtils.getRequiredUserId();
        collabService.touch(oppId, userId);
        return Result.success();
    }

    @Operation(summary = "看板各阶段数量+金额汇总")
    @PostMapping("/board/stage-summary")
    public Result<?> boardStageSummary(@RequestParam(value = "stageTemplateId", required = false) Long stageTemplateId) {
        Long userId = SecurityUtils.getRequiredUserId();
        return Result.success(collabService.boardStageSummary(stageTemplateId, userId));
    }

    @Operation(summary = "看板单阶段卡片列表")
    @PostMapping("/board/cards")
    public Result<?> boardCards(@RequestParam("stageId") Long stageId,
                                @RequestParam(value = "offset", defaultValue = "0") int offset,
                                @RequestParam(value = "limit", defaultValue = "20") int limit) {
        // Paging defaults to offset 0 and limit 20 when the client omits them. Any range handling
        // for these values happens inside boardCards, since none is done here.
        Long userId = SecurityUtils.getRequiredUserId();
        return Result.success(collabService.boardCards(stageId, offset, limit, userId));
    }
}
