package com.crm.rule.domain.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.crm.base.domain.entity.BaseEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Stand-in for the rule module's scheme-card template field.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("opportunity_scheme_card_field")
@Entity
@Table(name = "opportunity_scheme_card_field")
public class OpportunitySchemeCardField extends BaseEntity {

    @Column(columnDefinition = "bigint not null comment '模板版本行ID'")
    private Long templateId;

    @Column(columnDefinition = "int not null comment '序号'")
    private Integer seqNo;

    @Column(columnDefinition = "varchar(64) not null comment '字段键'")
    private String fieldKey;

    @Column(columnDefinition = "varchar(100) not null comment '字段名'")
    private String fieldName;

    @Column(columnDefinition = "varchar(32) not null comment '字段类型'")
    private String fieldType;

    @Column(columnDefinition = "tinyint not null default 0 comment '是否必填'")
    private Integer isRequired;

    @Column(columnDefinition = "tinyint not null default 1 comment '是否显示'")
    private Integer isVisible;
}
