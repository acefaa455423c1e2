package com.crm.rule.domain.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.crm.base.domain.entity.BaseEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Stand-in for the rule module's scheme-card template version row; deptId null = all departments.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("opportunity_scheme_card_template")
@Entity
@Table(name = "opportunity_scheme_card_template")
public class OpportunitySchemeCardTemplate extends BaseEntity {

    @Column(columnDefinition = "varchar(100) not null comment '模板名称'")
    private String templateName;

    @Column(columnDefinition = "varchar(20) not null comment '版本号'")
    private String versionNo;

    @Column(columnDefinition = "tinyint not null default 0 comment '是否发布中'")
    private Integer published;

    @Column(columnDefinition = "bigint comment '适用部门（空=全部门）'")
    private Long deptId;
}
