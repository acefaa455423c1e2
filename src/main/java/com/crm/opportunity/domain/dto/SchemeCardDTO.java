/*
 * Carries scheme card data between the API and persistence layers, with shared fields from
 * BaseDTO. fromEntity copies an OpportunitySchemeCard's same-named properties into a new DTO, then
 * derives the editable flag from the card status, so editable is computed output rather than a
 * stored value.
 */
package com.crm.opportunity.domain.dto;

import com.crm.base.domain.dto.BaseDTO;
import com.crm.opportunity.constant.OpportunityConstants;
import com.crm.opportunity.domain.entity.OpportunitySchemeCard;
import com.fasterxml.jackson.annotation.JsonIgnore;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.beans.BeanUtils;

/**
 * 方案卡主表 DTO。
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SchemeCardDTO extends BaseDTO {

    @Schema(description = "所属商机ID（写入必填）")
    private Long oppId;

    @Schema(description = "关联客户ID（写入必填，须为本商机下的关联客户；编辑时不可更换）")
    private Long customerId;

    @Schema(description = "客户名快照（回显，来自关联客户表）")
    private String customerNameSnapshot;

    @Schema(description = "绑定的方案卡模板版本行ID（锁版本；新建写入必填：手动选模板版本，PRD §7.2）")
    private Long templateId;

    @Schema(description = "模板名称（出参回显/候选下拉展示）")
    private String templateName;

    @Schema(description = "模板版本号（冗余回显）")
    private String templateVersion;

    @Schema(description = "卡状态：1草稿 2已提交 3已推送")
    private Integer cardStatus;

    @Schema(description = "可编辑标记（出参派生：card_status<3 可编辑，拍板 P1-1）")
    private Boolean editable;

    @Schema(description = "方案预算金额（结构化主表列）")
    private BigDecimal schemeBudget;

    @Schema(description = "招标形式字典 code（结构化主表列）")
    private String biddingForm;

    @Schema(description = "介入阶段字典 code（结构化主表列）")
    private String enterStage;

    @Schema(description = "动态字段值 JSON 字符串（仅 save 写入参，格式：[{\"fieldKey\":\"...\",\"fieldValue\":\"...\"}]）")
    @JsonIgnore
    private String valuesJson;

    /**
     * Describes one element of the array kept in valuesJson, pairing a field key with its raw text
     * or JSON value.
     */
    @Data
    public static class FieldValue {

        @Schema(description = "字段键（必填）")
        private String fieldKey;

        @Schema(description = "字段值（文本/JSON，按字段类型解析；空串视为清空）")
        private String fieldValue;
    }

    // ---------------------------------------------------------------
    // 转换
    // ---------------------------------------------------------------

    /**
     * 由方案卡实体构建 DTO，卡状态小于 3 时可编辑。
     */
    public static SchemeCardDTO fromEntity(OpportunitySchemeCard e) {
        SchemeCardDTO dto = new SchemeCardDTO();
        // The copy runs first so that setEditable below overwrites any editable value the copy may
        // have set.
        BeanUtils.copyProperties(e, dto);
        // A draft status of 1 gives true, while a null status or one equal to or above the pushed
        // constant gives false.
        dto.setEditable(e.getCardStatus() != null && e.getCardStatus() < OpportunityConstants.CARD_STATUS_PUSHED);
        return dto;
    }
}
