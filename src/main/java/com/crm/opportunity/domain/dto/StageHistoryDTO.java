/*
 * Carries one stage change of an opportunity to API clients: the from and to stage IDs, who made
 * it, when, and a remark. fromEntity builds it from the stored history entity.
 */
package com.crm.opportunity.domain.dto;

import com.crm.base.domain.dto.BaseDTO;
import com.crm.opportunity.domain.entity.OpportunityStageHistory;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.beans.BeanUtils;

/**
 * 阶段节点变更历史 DTO（对应 {@link OpportunityStageHistory}）。
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class StageHistoryDTO extends BaseDTO {

    @Schema(description = "商机ID")
    private Long oppId;

    @Schema(description = "原阶段节点ID")
    private Long fromStageId;

    @Schema(description = "目标阶段节点ID")
    private Long toStageId;

    @Schema(description = "操作人ID（系统动作为 0）")
    private Long operatorUserId;

    @Schema(description = "操作时间")
    private LocalDateTime operateTime;

    @Schema(description = "推进说明")
    private String remark;

    /** 由实体提升（属性名一致，copy）。 */
    public static StageHistoryDTO fromEntity(OpportunityStageHistory entity) {
        StageHistoryDTO dto = new StageHistoryDTO();
        // Copying depends on matching property names and compatible types, so a property renamed
        // on only one side is skipped without any error.
        BeanUtils.copyProperties(entity, dto);
        return dto;
    }
}
