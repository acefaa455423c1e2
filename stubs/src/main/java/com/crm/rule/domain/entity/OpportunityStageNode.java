package com.crm.rule.domain.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.crm.base.domain.entity.BaseEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Index;
import jakarta.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Stand-in for the rule module's stage node of a template version (opportunity_stage_node).
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("opportunity_stage_node")
@Entity
@Table(name = "opportunity_stage_node", indexes = @Index(name = "idx_osn_template", columnList = "template_id"))
public class OpportunityStageNode extends BaseEntity {

    @Column(columnDefinition = "bigint not null comment '模板版本行ID'")
    private Long templateId;

    @Column(columnDefinition = "int not null comment '序号'")
    private Integer seqNo;

    @Column(columnDefinition = "varchar(64) not null comment '阶段字典code'")
    private String stageDictCode;

    @Column(columnDefinition = "varchar(64) comment '自定义节点名称'")
    private String customNodeName;

    @Column(columnDefinition = "varchar(500) comment '工作目标'")
    private String workGoal;

    @Column(columnDefinition = "tinyint not null default 0 comment '固定节点'")
    private Integer isFixed;
}
