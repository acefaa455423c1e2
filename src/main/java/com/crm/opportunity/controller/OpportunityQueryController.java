/*
 * A single paging endpoint for opportunity lists, which delegates to the OpportunityViewQuery
 * component instead of a service interface.
 */
package com.crm.opportunity.controller;

import com.crm.base.domain.result.PageResult;
import com.crm.base.domain.result.Result;
import com.crm.opportunity.domain.dto.OpportunityDTO;
import com.crm.opportunity.domain.param.OpportunityPageParam;
import com.crm.opportunity.query.OpportunityViewQuery;

import io.swagger.v3.oas.annotations.Operation;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RequiredArgsConstructor
@RestController
@RequestMapping("/api/opportunity")
public class OpportunityQueryController {

    private final OpportunityViewQuery opportunityViewQuery;

    @Operation(summary = "商机分页（六视图：RECENT/MINE/PARTICIPATED/FOLLOWED/MANAGE/PUBLIC_POOL）",
            tags = {"销售机会/最近访问", "销售机会/我负责的", "销售机会/我参与的",
                    "销售机会/我关注的", "商机管理", "商机公海"})
    @PostMapping("/page")
    public Result<PageResult<OpportunityDTO>> page(OpportunityPageParam param) {
        // The param is bound from request parameters, since it carries no @RequestBody.
        return Result.success(opportunityViewQuery.pageOpportunities(param));
    }
}
