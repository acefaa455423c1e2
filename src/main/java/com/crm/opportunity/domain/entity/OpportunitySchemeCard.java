/*
 * Binds one scheme card to an opportunity and one of its customers, pinned to a template version
 * row, with inherited fields included in the generated equals and hashCode. Uniqueness covers
 * opp_id, customer_id and delete_key. Live cards all carry 0, so a pair has at most one live card,
 * while each deleted card carries its own id. For example, deleting card 101 of opportunity 7 and
 * customer 9 sets its key to 101, which frees (7, 9, 0) for a new card.
 */
package com.crm.opportunity.domain.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.crm.base.domain.entity.BaseEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Index;
import jakarta.persistence.Table;
import jakarta.persistence.UniqueConstraint;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.annotations.Comment;

/**
 * 商机-客户·方案卡 opportunity_scheme_card。
 * 按「商机-关联客户」键控绑定一张方案卡，绑定「方案卡模板版本行」。
 * MyBatis-Plus 主操作 + Hibernate DDL；继承 BaseEntity 公共字段。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("opportunity_scheme_card")
@Entity
@Table(name = "opportunity_scheme_card",
        uniqueConstraints = @UniqueConstraint(name = "uk_osc_opp_customer", columnNames = {"opp_id", "customer_id", "delete_key"}),
        indexes = @Index(name = "idx_osc_opp", columnList = "opp_id"))
public class OpportunitySchemeCard extends BaseEntity {

    @Comment("所属商机ID（opportunity.id）")
    @Column(columnDefinition = "bigint not null comment '所属商机ID'")
    private Long oppId;

    @Comment("关联客户ID（必填，= 当前商机下某关联客户 opportunity_customer.customer_id，无孤立卡）")
    @Column(columnDefinition = "bigint not null comment '关联客户ID'")
    private Long customerId;

    @Comment("绑定的方案卡模板版本行ID（→opportunity_scheme_card_template.id，锁版本发新版不迁移）")
    @Column(columnDefinition = "bigint not null comment '模板版本行ID'")
    private Long templateId;

    // Set alongside templateId as a display copy of that row's version.
    @Comment("模板版本号冗余（如 V1.2，展示用免 join，对齐票 03/06 做法）")
    @Column(columnDefinition = "varchar(20) not null comment '模板版本号冗余'")
    private String templateVersion;

    // There is no database default, so every insert must set it; status 2 is still editable, 3 is
    // read-only.
    @Comment("卡状态：1草稿 2已提交 3已推送（产品拍板 P0-4；仅已推送只读，可编辑=card_status<3）")
    @Column(columnDefinition = "tinyint not null comment '卡状态：1草稿 2已提交 3已推送'")
    private Integer cardStatus;

    @Comment("方案预算金额（= CONTEXT【方案预算】落点；商机列表列取主要意向客户卡的此值，票 13）")
    @Column(columnDefinition = "decimal(14,2) comment '方案预算金额'")
    private BigDecimal schemeBudget;

    @Comment("招标形式字典 code（结构化提升主表，辅助推进优先级判断）")
    @Column(columnDefinition = "varchar(64) comment '招标形式字典code'")
    private String biddingForm;

    @Comment("介入阶段字典 code（结构化提升主表，辅助推进优先级判断）")
    @Column(columnDefinition = "varchar(64) comment '介入阶段字典code'")
    private String enterStage;

    /** 软删除复用键：存活时固定 0，逻辑删除时写为主键 id。 */
    @Comment("软删除复用键：存活时固定 0，逻辑删除时写为主键 id")
    @Column(columnDefinition = "bigint not null default 0 comment '软删除复用键'")
    private Long deleteKey;
}
