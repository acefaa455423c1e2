/*
 * Stores scheduled reminders, mapped for both MyBatis-Plus access and JPA schema generation. The
 * unique key rejects a second row with the same opportunity, type and due time, so re-planning an
 * existing reminder must update its row. The status-first index lets dispatch select pending rows
 * by a range of due times.
 */
package com.crm.opportunity.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.Table;
import jakarta.persistence.UniqueConstraint;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.annotations.Comment;

/**
 * 商机待通知池 opportunity_pending_notice。
 * 按商机、通知类型、应发时刻去重；按状态与应发时刻建索引供分发扫描。
 * MyBatis-Plus 主操作 + Hibernate DDL。
 */
@Data
@EqualsAndHashCode(callSuper = false)
@TableName("opportunity_pending_notice")
@Entity
@Table(name = "opportunity_pending_notice",
        uniqueConstraints = @UniqueConstraint(name = "uk_pending_notice_dedupe", columnNames = {"opportunity_id", "notice_type", "plan_notify_time"}),
        indexes = @Index(name = "idx_pending_notice_dispatch", columnList = "notice_status, plan_notify_time"))
public class OpportunityPendingNotice {

    /** 主键。 */
    @TableId(type = IdType.ASSIGN_ID)
    @Id
    @Column(name = "id", columnDefinition = "bigint comment '主键'")
    private Long id;

    @Comment("商机ID")
    @Column(columnDefinition = "bigint not null comment '商机ID'")
    private Long opportunityId;

    // Part of the dedupe key, so one opportunity may hold a recycle reminder and a pause-expiry
    // notice at the same due time.
    @Comment("通知类型：RECYCLE_REMIND 回收前提醒（本期唯一实际写入）/ PAUSE_EXPIRE 暂缓到期 / URGE 催办（预留）")
    @Column(columnDefinition = "varchar(32) not null comment '通知类型'")
    private String noticeType;

    // Outside the unique key, so two rows that differ only in target user still conflict.
    @Comment("应通知对象快照（当前负责人）")
    @Column(columnDefinition = "bigint not null comment '应通知对象用户ID'")
    private Long targetUserId;

    @Comment("应发提醒时刻")
    @Column(columnDefinition = "datetime not null comment '应发提醒时刻'")
    private LocalDateTime planNotifyTime;

    @Comment("提醒上下文 JSON（预计回收日/recycle_days/已无跟进天数等，无「剩余天数」伪状态）")
    @Column(columnDefinition = "text comment '提醒上下文'")
    private String payloadJson;

    // The database default 0 applies only when an insert omits this column; an explicit value is
    // stored as given.
    @Comment("状态：0待发 1已发 2已失效")
    @Column(columnDefinition = "tinyint not null default 0 comment '状态：0待发 1已发 2已失效'")
    private Integer noticeStatus;
}
