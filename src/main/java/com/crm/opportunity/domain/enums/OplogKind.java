/*
 * Classifies an operation-log entry as a field change or a whole child-table row added or deleted,
 * each with a string code and label.
 */
package com.crm.opportunity.domain.enums;

import com.crm.base.domain.enums.HasValueEnum;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 操作日志类型。
 */
@Getter
@AllArgsConstructor
public enum OplogKind implements HasValueEnum<String> {

    /** 字段变更 */
    FIELD_CHANGE("FIELD_CHANGE", "字段变更"),

    /** 子表整行新增 */
    ROW_ADD("ROW_ADD", "整行新增"),

    /** 子表整行删除 */
    ROW_DELETE("ROW_DELETE", "整行删除");

    private final String value;
    private final String label;
}
