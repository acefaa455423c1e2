/*
 * Lists the business contexts an attachment can be bound to, each pairing a stored string code
 * with a Chinese display label.
 */
package com.crm.opportunity.domain.enums;

import com.crm.base.domain.enums.HasValueEnum;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 附件所属业务场景。
 */
@Getter
@AllArgsConstructor
public enum AttachmentBizType implements HasValueEnum<String> {

    /** 商机通用附件 */
    OPP("OPP", "商机通用"),

    /** 跟进记录上绑定的附件 */
    FOLLOW_UP("FOLLOW_UP", "跟进记录"),

    /** 现场勘察上绑定的附件 */
    SITE_SURVEY("SITE_SURVEY", "现场勘察"),

    /** 方案卡上绑定的附件 */
    SCHEME_CARD("SCHEME_CARD", "方案卡");

    /**
     * Code spelled identically to the constant name.
     */
    private final String value;
    private final String label;
}
