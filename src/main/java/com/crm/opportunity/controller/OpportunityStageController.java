/*
 * Opportunity stage endpoints for reading stage progress, switching to another stage, and listing
 * stage history, all delegated to OpportunityStageService. Switching converts the bound
 * SwitchStageDTO into a SwitchStageCmd that also carries the current user id.
 */
package com.crm.opportunity.controller;

import com.crm.base.domain.result.Result;
import com.crm.base.security.SecurityUtils;
import com.crm.opportunity.domain.dto.StageHistoryDTO;
import com.crm.opportunity.domain.dto.StageProgressDTO;
import com.crm.opportunity.domain.dto.SwitchStageDTO;
import com.crm.opportunity.stage.OpportunityStageService;
import com.crm.opportunity.stage.SwitchStageCmd;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RequiredArgsConstructor
@Tag(name = "商机管理/商机阶段")
@RestController
@RequestMapping("/api/opportunity/stage")
public class OpportunityStageController {

    private final OpportunityStageService stageService;

    @Operation(summary = "阶段推进指引（三态进度：已完成/当前/未完成 + 当前节点工作目标）")
    @GetMapping("/progress")
    public Result<StageProgressDTO> progress(@RequestParam("oppId") Long oppId) {
        return Result.success(stageService.getStageProgress(oppId));
    }

    @Operation(summary = "阶段切换（自由切换：连跳/回退；「已转项目」固定节点不可手动切）")
    @PostMapping("/switch")
    public Result<Void> switchStage(SwitchStageDTO dto) {
        // Arguments go to SwitchStageCmd in this order: opportunity id, target stage id, acting
        // user id, remark. The user id comes from the security context, not from the DTO. Any rule
        // about which stages may be reached is applied inside switchStage, since none is checked
        // here.
        stageService.switchStage(new SwitchStageCmd(
                dto.getOppId(),
                dto.getToStageId(),
                SecurityUtils.getRequiredUserId(),
                dto.getRemark()
        ));
        return Result.success();
    }

    @Operation(summary = "阶段推进历史（按操作时间倒序）")
    @GetMapping("/history")
    public Result<List<StageHistoryDTO>> history(@RequestParam("oppId") Long oppId) {
        return Result.success(stageService.listStageHistory(oppId));
    }
}
