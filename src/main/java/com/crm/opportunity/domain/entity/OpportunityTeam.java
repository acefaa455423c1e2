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
 * 商机成员档。
 *
 * 一行= 一个成员-商机关系，承载成员在该商机上的"行级权限"与"项目角色"；
 * 角色与权限单独配，不带权限。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("opportunity_team")
@Entity
@Table(name = "opportunity_team",
        uniqueConstraints = @UniqueConstraint(name = "uk_opp_team_user", columnNames = {"opportunity_id", "user_id", "delete_key"}),
        indexes = {
                @Index(name = "idx_ot_opportunity", columnList = "opportunity_id"),
                @Index(name = "idx_ot_user", columnList = "user_id")
        })
public class OpportunityTeam extends BaseEntity {

    /**
     * 所属商机ID
     */
    @Comment("所属商机ID（opportunity.id）")
    @Column(columnDefinition = "bigint not null comment '所属商机ID'")
    private Long opportunityId;

    /**
     * 成员用户ID
     */
    @Comment("成员用户ID（引用 crm-auth SysUser）")
    @Column(columnDefinition = "bigint not null comment '成员用户ID'")
    private Long userId;

    /**
     * 成员姓名快照
     */
    @Comment("成员姓名快照（免 join，团队成员 Tab 展示）")
    @Column(columnDefinition = "varchar(64) comment '成员姓名快照'")
    private String userNameSnapshot;

    /**
     * 项目角色字典 code
     * 纯回显标签：存字典 code，对应 crm-dict「商机项目角色」分组；不带权限。
     */
    @Comment("项目角色字典 code（纯回显标签：商机负责人/方案工程师/招标专员/现场工程师…，crm-dict「商机项目角色」分组，不带权限）")
    @Column(columnDefinition = "varchar(32) comment '项目角色字典code（纯回显标签）'")
    private String projectRole;

    /**
     * 行级权限档：1只读 / 2可写跟进 / 3可推进节点 / 4读写（对齐 TeamMemberPermission，与角色独立配）
     */
    @Comment("行级权限档：1只读 2可写跟进 3可推进节点 4读写（TeamMemberPermission，与角色单独配）")
    @Column(columnDefinition = "tinyint not null default 1 comment '行级权限档'")
    private Integer permission;

    /**
     * 软删除复用键：存活时固定 0，逻辑删除时写为主键 id（移交/移除保留历史）
     */
    @Comment("软删除复用键：存活时固定 0，逻辑删除时写为主键 id（移交/移除保留历史）")
    @Column(columnDefinition = "bigint not null default 0 comment '软删除复用键'")
    private Long deleteKey;
}
