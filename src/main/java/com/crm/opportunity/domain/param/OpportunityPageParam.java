/*
 * Carries paging-query filters for opportunities on top of the inherited base parameters; Lombok
 * supplies accessors, and equality includes the superclass fields.
 */
package com.crm.opportunity.domain.param;

import com.crm.base.domain.param.BaseParam;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 商机分页查询参数。
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class OpportunityPageParam extends BaseParam {

    /**
     * Kept as a raw string rather than the enum; OpportunityViewType.fromValue maps blank or
     * unknown text to MINE, as the schema text says.
     */
    @Schema(description = "视图类型（RECENT/MINE/PARTICIPATED/FOLLOWED/MANAGE/PUBLIC_POOL，空/非法回落 MINE）")
    private String viewType;

    @Schema(description = "自定义视图 id（票 14；非空时读当前用户 opportunity.sales scope 下该视图的检索条件，叠在 viewType 数据集之上）")
    private String savedViewId;

    /**
     * Multiple values let one query cover several OpportunityStatus codes.
     */
    @Schema(description = "商机状态筛选（多值，支撑复合卡片下钻）")
    private List<Integer> statusIn;

    @Schema(description = "商机来源字典 code 筛选")
    private String oppSource;

    @Schema(description = "商机类型字典 code 筛选")
    private String oppType;

    @Schema(description = "行业字典 code 筛选")
    private String industryCode;

    @Schema(description = "招标形式字典 code 筛选")
    private String bidForm;

    @Schema(description = "项目属地字典 code 筛选")
    private String localityType;

    /**
     * Province and city are separate fields, each a national-standard administrative code.
     */
    @Schema(description = "省份国标 code 筛选")
    private String provinceCode;

    @Schema(description = "市/区国标 code 筛选")
    private String cityCode;

    @Schema(description = "归属部门ID筛选")
    private Long ownerDeptId;

    @Schema(description = "负责人ID筛选")
    private Long ownerUserId;

    @Schema(description = "进入公海原因字典 code 筛选（公海视图）")
    private String poolReason;

    @Schema(description = "当前阶段节点ID筛选")
    private Long currentStageId;
}
