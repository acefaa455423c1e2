/*
 * REST endpoints for an opportunity's scheme cards: listing cards, reading one card with its
 * template fields, listing templates available for a new card, saving a draft or an edit, and
 * submitting. All work is delegated to OpportunitySchemeCardService. Only submit attaches the
 * current user id, while save sends the bound DTO alone.
 */
package com.crm.opportunity.controller;

import com.crm.base.domain.result.Result;
import com.crm.base.security.SecurityUtils;
import com.crm.opportunity.domain.dto.SchemeCardDTO;
import com.crm.opportunity.domain.dto.SchemeCardDetailDTO;
import com.crm.opportunity.schemecard.OpportunitySchemeCardService;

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
@Tag(name = "商机管理/方案卡")
@RestController
@RequestMapping("/api/opportunity/scheme-card")
public class OpportunitySchemeCardController {

    private final OpportunitySchemeCardService schemeCardService;

    @Operation(summary = "方案卡列表（一商机多张分组展示；无卡=「未创建」展示态由前端渲染）")
    @GetMapping("/list")
    public Result<List<SchemeCardDTO>> list(@RequestParam("oppId") Long oppId) {
        return Result.success(schemeCardService.listCards(oppId));
    }

    @Operation(summary = "方案卡详情（绑定模板版本显示字段项有序列表 + 已填值）")
    @GetMapping("/detail")
    public Result<SchemeCardDetailDTO> detail(@RequestParam("id") Long id) {
        return Result.success(schemeCardService.getCardDetail(id));
    }

    @Operation(summary = "可选模板版本列表（新建方案卡手动选模板下拉；发布中且适用范围命中商机所属部门；空列表=建卡入口置灰）")
    @GetMapping("/selectable-templates")
    public Result<List<SchemeCardDTO>> selectableTemplates(@RequestParam("oppId") Long oppId) {
        return Result.success(schemeCardService.listSelectableTemplates(oppId));
    }

    @Operation(summary = "保存（新建草稿/编辑；新建须传 templateId 手动选模板版本，编辑续用锁定版本；草稿与已提交均可改；动态字段值以 valuesJson 表单字段上送）")
    @PostMapping("/save")
    public Result<Long> save(SchemeCardDTO dto) {
        // The Long result from saveCard is returned to the client. The DTO is bound from form or
        // query parameters, not from a JSON body.
        return Result.success(schemeCardService.saveCard(dto));
    }

    @Operation(summary = "提交（「确认」→已提交；提交前校验模板必填字段）")
    @PostMapping("/submit")
    public Result<Void> submit(@RequestParam("id") Long id) {
        // The user id is read at submit time and passed alongside the card id, so the service
        // receives the acting user.
        schemeCardService.submitCard(id, SecurityUtils.getRequiredUserId());
        return Result.success();
    }
}
