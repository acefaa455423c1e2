/*
 * Lifecycle states of an opportunity, each keyed by an Integer from 1 (in pool) to 5 (converted to
 * project) with a display label.
 */
package com.crm.opportunity.domain.enums;

import com.crm.base.domain.enums.HasValueEnum;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 商机状态。
 */
@Getter
@AllArgsConstructor
public enum OpportunityStatus implements HasValueEnum<Integer> {

    /** 待领取 */
    STATUS_IN_POOL(1, "待领取"),

    /** 推进中 */
    STATUS_ADVANCING(2, "推进中"),

    /** 暂缓中 */
    STATUS_PAUSED(3, "暂缓中"),

    /** 已关闭 */
    STATUS_CLOSED(4, "已关闭"),

    /** 已转项目 */
    STATUS_CONVERTED(5, "已转项目");

    /**
     * Integer code, distinct for each constant.
     */
    private final Integer value;
    private final String label;
}
