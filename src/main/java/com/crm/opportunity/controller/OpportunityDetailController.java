/*
 * Read and edit endpoints for a single opportunity that hand the id or OpportunityDTO straight to
 * IOpportunityDetailService. Unlike the other opportunity controllers here, neither handler reads
 * the current user id.
 */
package com.crm.opportunity.controller;

import com.crm.base.domain.result.Result;
import com.crm.opportunity.domain.dto.OpportunityDTO;
import com.crm.opportunity.service.IOpportunityDetailService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RequiredArgsConstructor
@Tag(name = "商机管理/商机详情")
@RestController
@RequestMapping("/api/opportunity")
public class OpportunityDetailController {

    private final IOpportunityDetailService detailService;

    @Operation(summary = "商机详情")
    @GetMapping("/detail")
    public Result<OpportunityDTO> detail(@RequestParam("id") Long id) {
        return Result.success(detailService.getDetail(id));
    }

    @Operation(summary = "编辑商机（非终态可编辑；全量字段覆盖）")
    @PostMapping("/edit")
    public Result<Void> edit(OpportunityDTO dto) {
        // The DTO is bound from request parameters rather than a JSON body, so any field the
        // client leaves out stays at its unbound default when edit receives it.
        detailService.edit(dto);
        return Result.success();
    }
}
