package com.crm.rule.domain.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.crm.base.domain.entity.BaseEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Stand-in for the rule module's stage template version row (opportunity_stage_template).
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("opportunity_stage_template")
@Entity
@Table(name = "opportunity_stage_template")
public class OpportunityStageTemplate extends BaseEntity {

    @Column(columnDefinition = "varchar(20) not null comment '版本号'")
    private String versionNo;

    @Column(columnDefinition = "tinyint not null default 0 comment '是否发布中'")
    private Integer published;
}
