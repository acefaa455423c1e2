/*
 * Maps one follow-up record on an opportunity to the opportunity_follow table for both
 * MyBatis-Plus (through @TableName) and JPA (through @Entity and @Table). Lombok generates the
 * accessors, and its equals and hashCode also include the BaseEntity fields. The two indexes
 * support finding follow-ups by opportunity or by customer.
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

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("opportunity_follow")
@Entity
@Table(name = "opportunity_follow", indexes = {
        @Index(name = "idx_of_opp",      columnList = "opp_id"),
        @Index(name = "idx_of_customer", columnList = "customer_id")
})
public class OpportunityFollow extends BaseEntity {

    // Its index, idx_of_opp, serves listing every follow-up of one opportunity.
    @Column(columnDefinition = "bigint not null comment '所属商机ID'")
    @Comment("所属商机ID（opportunity.id）")
    private Long oppId;

    @Column(columnDefinition = "text not null comment '跟进内容'")
    @Comment("跟进内容（必填，长文本）")
    private String followContent;

    // Required at the column level; no default time is assigned here, so callers must set it.
    @Column(columnDefinition = "datetime not null comment '跟进时间'")
    @Comment("跟进时间（必填，默认当前时间可改）")
    private LocalDateTime followTime;

    @Column(columnDefinition = "varchar(32) not null comment '跟进方式字典code'")
    @Comment("跟进方式字典 code（电话沟通/上门拜访/微信对接/线上会议/展会沟通，crm-dict「跟进方式」分组）")
    private String followWay;

    @Column(columnDefinition = "bigint not null comment '关联客户ID'")
    @Comment("关联客户ID（必填，默认带出商机关联客户，引用 opportunity_customer.customer_id）")
    private Long customerId;

    @Column(columnDefinition = "bigint comment '客户联系人ID'")
    @Comment("客户联系人ID（选填，引用 A4 联系人，未建）")
    private Long contactId;

    @Column(columnDefinition = "varchar(32) comment '跟进结果标签字典code'")
    @Comment("跟进结果标签字典 code（选填，暂无进展/需求确认/方案推进…，crm-dict「跟进结果标签」分组）")
    private String resultTag;

    // Nullable; the column cannot enforce the ordering against followTime, so it must be checked
    // before saving.
    @Column(columnDefinition = "datetime comment '计划下次跟进时间'")
    @Comment("计划下次跟进时间（选填，不得早于本次跟进时间，应用层校验；可生成后续提醒/工作计划）")
    private LocalDateTime nextFollowTime;

    // Column default is 0; for example, soft-deleting row 42 rewrites this to 42, while live rows
    // all share 0.
    @Column(columnDefinition = "bigint not null default 0 comment '软删除复用键'")
    @Comment("软删除复用键：存活时固定 0，逻辑删除时写为主键 id")
    private Long deleteKey;
}
