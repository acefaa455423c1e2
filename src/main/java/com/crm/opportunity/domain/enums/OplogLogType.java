/*
 * Broader categories for operation-log entries, from field edits and status or stage transitions
 * to attachments, scheme pushes, child-row changes and internal records.
 */
package com.crm.opportunity.domain.enums;

import com.crm.base.domain.enums.HasValueEnum;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 操作日志分类。
 */
@Getter
@AllArgsConstructor
public enum OplogLogType implements HasValueEnum<String> {

    /** 字段变更 */
    FIELD_CHANGE("FIELD_CHANGE", "字段变更"),

    /** 商机状态机迁移 */
    STATUS_FLOW("STATUS_FLOW", "状态流转"),

    /** 阶段节点流转 */
    STAGE_FLOW("STAGE_FLOW", "阶段流转"),

    /** 附件上传 */
    ATTACHMENT("ATTACHMENT", "附件上传"),

    /** 方案推送 */
    SCHEME_PUSH("SCHEME_PUSH", "方案推送"),

    /** 子表整行的增加或删除 */
    ROW_CHANGE("ROW_CHANGE", "子表增删"),

    /** 系统内部记录 */
    SYSTEM_INTERNAL("SYSTEM_INTERNAL", "系统内部");

    /**
     * Code equals the constant name, so name() and the Lombok getValue() agree for every constant.
     */
    private final String value;
    private final String label;
}
