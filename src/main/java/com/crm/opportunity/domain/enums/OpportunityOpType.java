package com.crm.opportunity.domain.enums;

/** 商机主体行为 op 类型。 */
public enum OpportunityOpType {

    /** 领取 */
    CLAIM,

    /** 分配 */
    ASSIGN,

    /** 释放 */
    RELEASE,

    /** 暂缓 */
    PAUSE,

    /** 恢复 */
    RESUME,

    /** 关闭 */
    CLOSE,

    /** 重启 */
    REOPEN,

    /** 转项目 */
    CONVERT,

    /** 交接 */
    HANDOVER,

    /** 回收 */
    RECYCLE
}
