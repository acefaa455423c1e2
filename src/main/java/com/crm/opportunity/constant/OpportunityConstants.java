/*
 * Shared opportunity-module constants: numeric result codes in the 66001–66010 range, scheme card
 * status values, reason strings for moving an opportunity to the public pool, notice type strings,
 * and notice delivery status values.
 */
package com.crm.opportunity.constant;

/**
 * Fields of an interface are implicitly public static final, so every value here is a compile-time
 * constant that callers or implementing classes can reference directly by name.
 */
public interface OpportunityConstants {

    int CODE_OPP_INVALID = 66001;      // 商机数据非法
    int CODE_OPP_NOT_EXIST = 66002;    // 商机不存在
    int CODE_STATUS_NOT_ALLOWED = 66003; // 状态不允许
    int CODE_CAS_FAIL = 66004;         // 并发冲突
    // 阶段 codes
    int CODE_STAGE_NOT_ALLOWED = 66005;
    int CODE_STAGE_NODE_INVALID = 66006;
    // 方案卡 codes
    int CODE_SCHEME_CARD_INVALID = 66007;
    int CODE_SCHEME_CARD_NOT_EXIST = 66008;
    int CODE_SCHEME_CARD_DUPLICATE = 66009;
    int CODE_SCHEME_CARD_READONLY = 66010;

    int CARD_STATUS_DRAFT = 1;        // 1草稿
    int CARD_STATUS_SUBMITTED = 2;    // 2已提交
    int CARD_STATUS_PUSHED = 3;       // 3已推送至项目

    // 转入公海 reason 枚举
    String POOL_REASON_MANUAL_RELEASE = "MANUAL_RELEASE";
    String POOL_REASON_SPECIAL_PAUSE = "SPECIAL_PAUSE";
    String POOL_REASON_LEADER_RELEASE = "LEADER_RELEASE";
    String POOL_REASON_OVERDUE_RECYCLE = "OVERDUE_RECYCLE";

    // 流转提醒 noticeType
    String NOTICE_TYPE_RECYCLE_REMIND = "RECYCLE_REMIND";
    String NOTICE_TYPE_PAUSE_EXPIRE = "PAUSE_EXPIRE";
    String NOTICE_TYPE_URGE = "URGE";

    // 通知状态
    int NOTICE_STATUS_PENDING = 0;
    int NOTICE_STATUS_SENT = 1;
    int NOTICE_STATUS_INVALID = 2;
}
