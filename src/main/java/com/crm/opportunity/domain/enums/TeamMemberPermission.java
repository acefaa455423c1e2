/*
 * Permission levels for opportunity team members, Integer-coded 1 to 4 from read-only through
 * follow-up writing and stage advancing to full read-write.
 */
package com.crm.opportunity.domain.enums;

import com.crm.base.domain.enums.HasValueEnum;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 团队成员权限级别。
 */
@Getter
@AllArgsConstructor
public enum TeamMemberPermission implements HasValueEnum<Integer> {

    /** 1 只读 */
    READ_ONLY(1, "只读"),

    /** 2 可写跟进 */
    WRITE_FOLLOW(2, "可写跟进"),

    /** 3 可推进节点 */
    ADVANCE_STAGE(3, "可推进节点"),

    /** 4 读写 */
    READ_WRITE(4, "读写");

    private final Integer value;
    private final String label;
}
