/*
 * Request body for moving an opportunity to another stage node. The required fields are stated
 * only in the schema text, and no validation annotations enforce them.
 */
package com.crm.opportunity.domain.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

/**
 * 切换阶段请求 DTO。
 */
@Data
public class SwitchStageDTO {

    @Schema(description = "商机ID（必填）")
    private Long oppId;

    @Schema(description = "目标阶段节点ID（必填，须属商机绑定的模板版本且非固定节点）")
    private Long toStageId;

    @Schema(description = "推进说明（可空）")
    private String remark;
}
