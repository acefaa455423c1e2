package com.crm.preference.domain.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.crm.base.domain.entity.BaseEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Stand-in for the preference module's saved view; conditions stored as JSON.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("sys_saved_view")
@Entity
@Table(name = "sys_saved_view")
public class SysSavedView extends BaseEntity {

    @Column(columnDefinition = "bigint not null comment '用户ID'")
    private Long userId;

    @Column(columnDefinition = "varchar(64) not null comment '视图域'")
    private String scope;

    @Column(columnDefinition = "varchar(100) comment '视图名称'")
    private String viewName;

    @Column(columnDefinition = "text comment '筛选条件JSON'")
    private String conditionsJson;

    @Column(columnDefinition = "varchar(64) comment '排序字段'")
    private String sortField;

    @Column(columnDefinition = "varchar(8) comment '排序方向'")
    private String sortDirection;
}
