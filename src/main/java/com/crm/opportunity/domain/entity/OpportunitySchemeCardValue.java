/*
 * Stores a scheme card's field values one row each, mapped for MyBatis-Plus and JPA schema
 * generation. The unique key on card and field key allows one value per field per card, so saving
 * an existing field must update its row. The card_id index serves loading all values of one card.
 */
package com.crm.opportunity.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.Table;
import jakarta.persistence.UniqueConstraint;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.annotations.Comment;

/**
 * 方案卡字段值 opportunity_scheme_card_value。
 * 一行=一卡一字段一值。
 * MyBatis-Plus 主操作 + Hibernate DDL。
 */
@Data
@EqualsAndHashCode(callSuper = false)
@TableName("opportunity_scheme_card_value")
@Entity
@Table(name = "opportunity_scheme_card_value",
        uniqueConstraints = @UniqueConstraint(name = "uk_oscv_card_field", columnNames = {"card_id", "field_key"}),
        indexes = @Index(name = "idx_oscv_card", columnList = "card_id"))
public class OpportunitySchemeCardValue {

    /** 主键。MyBatis-Plus @TableId(ASSIGN_ID) + JPA @Id 并存。 */
    @TableId(type = IdType.ASSIGN_ID)
    @Id
    @Column(name = "id", columnDefinition = "bigint comment '主键'")
    private Long id;

    @Comment("所属方案卡ID（opportunity_scheme_card.id）")
    @Column(columnDefinition = "bigint not null comment '所属方案卡ID'")
    private Long cardId;

    // Limited to 64 characters and matched against the card's bound template version, not the
    // latest template.
    @Comment("字段键（对应绑定模板版本的字段项 field_key）")
    @Column(columnDefinition = "varchar(64) not null comment '字段键'")
    private String fieldKey;

    @Comment("字段值（文本/JSON，按模板字段类型解析）")
    @Column(columnDefinition = "text comment '字段值'")
    private String fieldValue;
}
