/*
 * Extends the scheme card DTO with an ordered list of field entries, each pairing a template field
 * snapshot (key, name, type, required flag) with its filled value. fromCardDTO builds the detail
 * from a plain card, and the caller then supplies the list.
 */
package com.crm.opportunity.domain.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.beans.BeanUtils;

/**
 * 方案卡片详情：在 {@link SchemeCardDTO} 基础上追加有序字段项列表 fields。
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SchemeCardDetailDTO extends SchemeCardDTO {

    @Schema(description = "字段项有序列表（绑定模板版本的显示项 + 已填值）")
    private List<FieldEntry> fields;

    /** 由卡片 DTO 提升（不含 fields）。 */
    public static SchemeCardDetailDTO fromCardDTO(SchemeCardDTO card) {
        SchemeCardDetailDTO dto = new SchemeCardDetailDTO();
        // Spring copies each same-named readable and writable property from card onto the new
        // object, and this method never assigns fields itself.
        BeanUtils.copyProperties(card, dto);
        return dto;
    }

    @Data
    public static class FieldEntry {

        @Schema(description = "序号（填写页展示顺序）")
        private Integer seqNo;

        @Schema(description = "字段键")
        private String fieldKey;

        @Schema(description = "展示字段名（模板字段项快照）")
        private String fieldName;

        @Schema(description = "字段类型（模板字段项快照）")
        private String fieldType;

        @Schema(description = "必填：1必填 0非必填（模板字段项快照）")
        private Integer isRequired;

        @Schema(description = "已填值（结构化字段由主表回填，其余取值表）")
        private String fieldValue;
    }
}
