package com.crm.rule.domain.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.crm.base.domain.entity.BaseEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Stand-in for the rule module's published pool rule; deptId null = all departments.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("opportunity_pool_rule")
@Entity
@Table(name = "opportunity_pool_rule")
public class OpportunityPoolRule extends BaseEntity {

    @Column(columnDefinition = "varchar(64) not null comment '规则编码'")
    private String ruleCode;

    @Column(columnDefinition = "varchar(20) not null comment '版本号'")
    private String versionNo;

    @Column(columnDefinition = "tinyint not null default 0 comment '自动回收开关'")
    private Integer autoRecycleEnabled;

    @Column(columnDefinition = "int comment '回收天数'")
    private Integer recycleDays;

    @Column(columnDefinition = "tinyint not null default 0 comment '回收提醒开关'")
    private Integer recycleRemindEnabled;

    @Column(columnDefinition = "int comment '提前提醒天数'")
    private Integer remindDays;

    @Column(columnDefinition = "tinyint not null default 0 comment '是否发布中'")
    private Integer published;

    @Column(columnDefinition = "bigint comment '适用部门（空=全部门）'")
    private Long deptId;
}
