package com.crm.opportunity.port.inbound;

/**
 * 商机→项目转化失败异常。
 *
 * <p>抛出场景：
 * <ol>
 *   <li>商机不存在 / 已删除；</li>
 *   <li>状态不是 STATUS_ADVANCING；</li>
 *   <li>状态流转失败且商机未处于 STATUS_CONVERTED。</li>
 * </ol>
 */
public class OpportunityConvertException extends RuntimeException {

    public OpportunityConvertException(String message) {
        super(message);
    }

    /**
     * Keeps the BusinessErrorException from a failed transition as the cause.
     */
    public OpportunityConvertException(String message, Throwable cause) {
        super(message, cause);
    }
}
