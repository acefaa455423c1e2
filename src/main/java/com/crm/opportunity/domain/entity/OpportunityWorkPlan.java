/*
 * Maps one next-step work plan per row, linked to an opportunity through oppId and indexed on that
 * column for per-opportunity lookups. Overdue status is never stored; it is derived when
 * planStatus is 0 and the current time is past deadline.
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
 * 商机 · 下一步工作计划。
 *
 * 每条=一条计划（内容/截止/状态/完成时间）。逾期实时算不落库（planStatus=未完成 且 now>deadline 推导）。
 * planStatus 精确态枚举归 A1X 模块，本期 int 软引。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("opportunity_work_plan")
@Entity
@Table(name = "opportunity_work_plan",
        indexes = {@Index(name = "idx_owp_opp", columnList = "opp_id")})
public class OpportunityWorkPlan extends BaseEntity {

    // The idx_owp_opp index names column opp_id, so this field must keep mapping to opp_id.
    @Comment("所属商机ID（opportunity.id）")
    @Column(columnDefinition = "bigint not null comment '所属商机ID'")
    private Long oppId;

    @Comment("计划内容")
    @Column(columnDefinition = "varchar(1000) not null comment '计划内容'")
    private String planContent;

    // Nullable, so a plan with no deadline can never be derived as overdue; with deadline 10:00
    // and planStatus 0, the plan counts as overdue from 10:00:01 onward.
    @Comment("截止时间（判临期/逾期，逾期实时算不落库）")
    @Column(columnDefinition = "datetime comment '截止时间'")
    private LocalDateTime deadline;

    // The database default of 0 makes a newly inserted plan unfinished when no value is given.
    @Comment("计划状态：0未完成 1已完成（逾期=未完成且now>deadline实时算；精确态枚举归A1X模块）")
    @Column(columnDefinition = "tinyint not null default 0 comment '计划状态：0未完成 1已完成'")
    private Integer planStatus;

    @Comment("标记完成时间")
    @Column(columnDefinition = "datetime comment '标记完成时间'")
    private LocalDateTime finishTime;

    /// 软删除复用键：存活时固定 0，逻辑删除时写为主键 id。
    @Comment("软删除复用键：存活时固定 0，逻辑删除时写为主键 id")
    @Column(columnDefinition = "bigint not null default 0 comment '软删除复用键'")
    private Long deleteKey;
}
