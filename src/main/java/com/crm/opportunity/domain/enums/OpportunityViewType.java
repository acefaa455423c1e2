/*
 * Fixed list views for opportunities; fromValue maps a request string to a view, falling back to
 * MINE when the input is blank or unknown.
 */
package com.crm.opportunity.domain.enums;

import cn.hutool.core.util.StrUtil;

/**
 * 商机固定视图类型。
 */
public enum OpportunityViewType {

    /** 我最近参与 */
    RECENT,

    /** 我负责的 */
    MINE,

    /** 我参与的 */
    PARTICIPATED,

    /** 我关注的 */
    FOLLOWED,

    /** 下属负责 */
    MANAGE,

    /** 公海 */
    PUBLIC_POOL;

    /** 未传或无法识别 viewType 时默认落到 MINE */
    public static final OpportunityViewType DEFAULT = MINE;

    /**
     * 字符串反查：未识别或为空时返回 {@link #DEFAULT}。
     */
    public static OpportunityViewType fromValue(String value) {
        if (StrUtil.isBlank(value)) {
            return DEFAULT;
        }
        for (OpportunityViewType t : values()) {
            // Exact, case-sensitive match on the constant name, so "mine" falls through to
            // DEFAULT.
            if (t.name().equals(value)) {
                return t;
            }
        }
        return DEFAULT;
    }
}
