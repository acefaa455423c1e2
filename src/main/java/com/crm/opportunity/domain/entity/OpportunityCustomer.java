/*
 * Links customers to opportunities and keeps a copy of the customer name so listings need no join.
 * The unique key combines the pair with delete_key, which lets a link be soft-deleted and later
 * created again. Which row is the primary intended customer is a flag that no database constraint
 * enforces.
 */
package com.crm.opportunity.domain.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.crm.base.domain.entity.BaseEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Index;
import jakarta.persistence.Table;
import jakarta.persistence.UniqueConstraint;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.annotations.Comment;

/**
 * 商机-客户关联 —— 多对多，主要意向客户仅一家。
 * <p>customer_id 引用客户模块，先存 id + 名快照。
 * 是否主要意向客户在本表标记（is_primary_intended），一商机唯一主要意向客户由应用层事务保证。</p>
 * <p>customer_role 为客户角色字典 code（机电总包 / 工程商 / 集成商…）。</p>
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("opportunity_customer")
@Entity
@Table(name = "opportunity_customer",
        uniqueConstraints = {
                @UniqueConstraint(name = "uk_opp_customer", columnNames = {"opportunity_id", "customer_id", "delete_key"})
        },
        indexes = {@Index(name = "idx_oc_opportunity", columnList = "opportunity_id")})
public class OpportunityCustomer extends BaseEntity {

    @Comment("所属商机ID（opportunity.id）")
    @Column(columnDefinition = "bigint not null comment '所属商机ID'")
    private Long opportunityId;

    @Comment("客户ID（引用 A4 客户模块，未建；先存 id + 名快照，同票 11 走法）")
    @Column(columnDefinition = "bigint not null comment '客户ID'")
    private Long customerId;

    // Stays as written when the row was saved; renaming the customer does not change it unless
    // this row is updated.
    @Comment("客户名快照（免 join，列表/详情高频展示）")
    @Column(columnDefinition = "varchar(200) not null comment '客户名快照'")
    private String customerNameSnapshot;

    @Comment("客户角色字典 code（机电总包/工程商/集成商…，票 13：字典分组待产品定选项集）")
    @Column(columnDefinition = "varchar(32) comment '客户角色字典code'")
    private String customerRole;

    // Held as Integer over tinyint. No constraint covers it, so the database accepts two rows with
    // 1 for the same opportunity.
    @Comment("是否主要意向客户：1=是 0=普通关联（一商机唯一 =1，应用层事务保证）")
    @Column(columnDefinition = "tinyint not null default 0 comment '是否主要意向客户'")
    private Integer isPrimaryIntended;

    // Example: opportunity 5 linked to customer 7 is row 100 with key 0. Deleting it writes 100,
    // so a new link (5, 7, 0) no longer clashes with uk_opp_customer.
    @Comment("软删除复用键：存活时固定 0，逻辑删除时写为主键 id")
    @Column(columnDefinition = "bigint not null default 0 comment '软删除复用键'")
    private Long deleteKey;
}
