/*
 * Maps one audit entry of an opportunity to the opportunity_oplog table for both MyBatis-Plus and
 * JPA. Lombok generates the accessors, and its equals and hashCode also include the BaseEntity
 * fields. The composite index on opp_id and op_time serves an opportunity's time-ordered trail,
 * and the log_type index serves filtering by category. Kinds, categories and sources are stored as
 * plain strings, so written values must match the enum names exactly.
 */
package com.crm.opportunity.domain.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.crm.base.domain.entity.BaseEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Index;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.annotations.Comment;

/**
 * 商机操作日志表。
 * <ul>
 *   <li>opKind：记录形态 FIELD_CHANGE / ROW_ADD / ROW_DELETE（OplogKind，决定 old/new/biz_ref 语义）</li>
 *   <li>logType：业务类别（OplogLogType，决定前端是否展示）</li>
 *   <li>FIELD_CHANGE：entityName、fieldName、oldValue、newValue 记录字段变更</li>
 *   <li>ROW_ADD：旧值为空，bizRef 为被操作行的可读标识</li>
 *   <li>ROW_DELETE：新值为空，bizRef 为被操作行的可读标识，snapshotJson 保留被删行关键内容</li>
 * </ul>
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("opportunity_oplog")
@Entity
@Table(name = "opportunity_oplog", indexes = {
        @Index(name = "idx_ool_opp_time", columnList = "opp_id,op_time"),
        @Index(name = "idx_ool_log_type", columnList = "log_type")
})
public class OpportunityOplog extends BaseEntity {

    @Column(columnDefinition = "bigint not null comment '所属商机ID'")
    @Comment("所属商机ID（opportunity.id）")
    private Long oppId;

    // Stored as a string, not a mapped enum, so a misspelled name is saved without complaint.
    @Column(columnDefinition = "varchar(32) not null comment '记录形态'")
    @Comment("记录形态：FIELD_CHANGE/ROW_ADD/ROW_DELETE（OplogKind，决定 old/new/biz_ref 语义）")
    private String opKind;

    // Kept separate from opKind; one kind can fall under different categories, which decide
    // visibility.
    @Column(columnDefinition = "varchar(32) not null comment '业务类别'")
    @Comment("业务类别：FIELD_CHANGE/STATUS_FLOW/STAGE_FLOW/ATTACHMENT/SCHEME_PUSH/ROW_CHANGE/SYSTEM_INTERNAL（OplogLogType，决定前端是否展示）")
    private String logType;

    // Up to 64 characters; it names the table or business object behind the change.
    @Column(columnDefinition = "varchar(64) comment '变更实体对象'")
    @Comment("变更实体对象（哪张表/哪个业务对象变更）")
    private String entityName;

    @Column(columnDefinition = "varchar(64) comment '变更字段名'")
    @Comment("变更字段名（op_kind=FIELD_CHANGE 时有意义）")
    private String fieldName;

    // Stored values must fit 1000 characters, so long field values need shortening before being
    // logged.
    @Column(columnDefinition = "varchar(1000) comment '旧值'")
    @Comment("旧值（ROW_ADD 时空）")
    private String oldValue;

    @Column(columnDefinition = "varchar(1000) comment '新值'")
    @Comment("新值（ROW_DELETE 时空）")
    private String newValue;

    // Limited to 200 characters, so long customer names must fit before saving.
    @Column(columnDefinition = "varchar(200) comment '被操作行业务标识'")
    @Comment("被操作行业务标识（ROW_ADD/ROW_DELETE 时的可读标识，如客户名，配合快照摘要）")
    private String bizRef;

    // A text column, so unlike the value fields it has no varchar length cap for a deleted row's
    // content.
    @Column(columnDefinition = "text comment '整行快照摘要JSON'")
    @Comment("整行快照摘要 JSON（ROW_DELETE 保留被删行关键内容，供轨迹回读）")
    private String snapshotJson;

    @Column(columnDefinition = "varchar(500) comment '操作说明'")
    @Comment("操作说明")
    private String opDesc;

    // Limited to 16 characters, which holds either SYSTEM or MANUAL.
    @Column(columnDefinition = "varchar(16) not null comment '操作来源：SYSTEM/MANUAL'")
    @Comment("操作来源：SYSTEM 系统自动 / MANUAL 人工")
    private String opSource;

    // Required, and the second column of the per-opportunity index, so trails sort by this value.
    @Column(columnDefinition = "datetime not null comment '操作时间'")
    @Comment("操作时间")
    private LocalDateTime opTime;

    // Nullable so that SYSTEM entries can be saved without an operator.
    @Column(columnDefinition = "bigint comment '操作人ID'")
    @Comment("操作人ID（系统自动时可空）")
    private Long opUserId;
}
