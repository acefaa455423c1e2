package com.crm.rule.domain.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.crm.base.domain.entity.BaseEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Stand-in for the region table (GB/T 2260 code and name).
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("sys_region")
@Entity
@Table(name = "sys_region")
public class SysRegion extends BaseEntity {

    @Column(columnDefinition = "varchar(12) not null comment '国标code'")
    private String code;

    @Column(columnDefinition = "varchar(64) not null comment '名称'")
    private String name;
}
