package com.crm.auth.domain.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.crm.base.domain.entity.BaseEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Stand-in for the auth module's department.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("sys_dept")
@Entity
@Table(name = "sys_dept")
public class SysDept extends BaseEntity {

    @Column(columnDefinition = "varchar(100) not null comment '部门名称'")
    private String deptName;
}
