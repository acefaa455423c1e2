/*
 * Operators a saved-view filter may use, each tied to a short camel-case code; fromCode resolves
 * incoming codes and isValueless marks operand-free operators.
 */
package com.crm.opportunity.domain.enums;

import cn.hutool.core.util.StrUtil;

/**
 * 保存视图筛选器支持的运算符集合（小驼峰短码）。
 */
public enum SavedViewOperator {

    /** 等于 */
    EQ("eq"),

    /** 不等于 */
    NE("ne"),

    /** 包含 */
    CONTAINS("contains"),

    /** 不包含 */
    NOT_CONTAINS("notContains"),

    /** 为空（无 value） */
    IS_EMPTY("isEmpty"),

    /** 不为空（无 value） */
    IS_NOT_EMPTY("isNotEmpty");

    private final String code;

    SavedViewOperator(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** isEmpty / isNotEmpty 不携带 value */
    public boolean isValueless() {
        return this == IS_EMPTY || this == IS_NOT_EMPTY;
    }

    /** 按短码反查，为空或未识别时返回 null */
    public static SavedViewOperator fromCode(String code) {
        if (StrUtil.isBlank(code)) {
            return null;
        }
        for (SavedViewOperator op : values()) {
            // Compares against the short code, not the constant name, so "notContains" resolves
            // but "NOT_CONTAINS" returns null.
            if (op.code.equals(code)) {
                return op;
            }
        }
        // No default operator here; unknown codes give null, the same as blank input.
        return null;
    }
}
