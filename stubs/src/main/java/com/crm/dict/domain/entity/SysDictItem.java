package com.crm.dict.domain.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.crm.base.domain.entity.BaseEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Stand-in for the dictionary module's dictionary item.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("sys_dict_item")
@Entity
@Table(name = "sys_dict_item")
public class SysDictItem extends BaseEntity {

    @Column(columnDefinition = "varchar(64) not null comment '字典类型'")
    private String dictType;

    @Column(columnDefinition = "varchar(64) not null comment '字典code'")
    private String itemCode;

    @Column(columnDefinition = "varchar(100) not null comment '字典标签'")
    private String itemLabel;
}
