package com.crm.lead.domain.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.crm.base.domain.entity.BaseEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Stand-in for the lead module's lead; leadStatus CLAIMED / FOLLOWING are convertible.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("crm_lead")
@Entity
@Table(name = "crm_lead")
public class CrmLead extends BaseEntity {

    @Column(columnDefinition = "varchar(200) not null comment '线索名称'")
    private String leadName;

    @Column(columnDefinition = "bigint comment '负责人ID'")
    private Long ownerUserId;

    @Column(columnDefinition = "varchar(32) not null comment '线索状态'")
    private String leadStatus;
}
