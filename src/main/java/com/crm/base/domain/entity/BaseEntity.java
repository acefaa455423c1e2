/*
 * Mapped superclass that gives every entity an id, an insert-time createTime and a soft-delete
 * flag, annotated for both MyBatis-Plus and JPA.
 */
package com.crm.base.domain.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableLogic;

import jakarta.persistence.Column;
import jakarta.persistence.Id;
import jakarta.persistence.MappedSuperclass;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 实体公共字段：主键、创建时间、逻辑删除标记。
 */
@Data
@MappedSuperclass
public abstract class BaseEntity {

    /**
     * With ASSIGN_ID, MyBatis-Plus generates the id during insert when it is null, so the id can
     * be read right after the insert.
     */
    @TableId(type = IdType.ASSIGN_ID)
    @Id
    @Column(name = "id", columnDefinition = "bigint comment '主键'")
    private Long id;

    @TableField(fill = FieldFill.INSERT)
    @Column(columnDefinition = "datetime comment '创建时间'")
    private LocalDateTime createTime;

    /**
     * Deletes made through MyBatis-Plus set this flag instead of removing the row, and the queries
     * it generates skip flagged rows.
     */
    @TableLogic
    @Column(columnDefinition = "tinyint not null default 0 comment '逻辑删除 0存活 1删除'")
    private Integer deleted;
}
