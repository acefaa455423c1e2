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

import java.time.LocalDateTime;

import lombok.Data;

import org.hibernate.annotations.Comment;

/**
 * 商机最近访问记录（行为记录）。
 *
 * uk_opp_view_log (user_id, opportunity_id) 唯一 → 每人每商机 upsert 刷新 last_view_time（最新时间锚点）；
 * idx_ovl_user_time (user_id, last_view_time) 支撑按人倒序查询。
 */
@Data
@TableName("opportunity_view_log")
@Entity
@Table(name = "opportunity_view_log",
        uniqueConstraints = @UniqueConstraint(name = "uk_opp_view_log", columnNames = {"user_id", "opportunity_id"}),
        indexes = {
                @Index(name = "idx_ovl_user_time", columnList = "user_id, last_view_time")
        })
public class OpportunityViewLog {

    /** 主键（雪花）—— 行为记录，不继承 BaseEntity */
    @TableId(type = IdType.ASSIGN_ID)
    @Id
    @Column(name = "id", columnDefinition = "bigint comment '主键'")
    private Long id;

    /** 访问人用户ID */
    @Comment("访问人用户ID（引用 crm-auth SysUser）")
    @Column(columnDefinition = "bigint not null comment '访问人用户ID'")
    private Long userId;

    /** 访问的商机ID */
    @Comment("访问的商机ID（opportunity.id）")
    @Column(columnDefinition = "bigint not null comment '访问的商机ID'")
    private Long opportunityId;

    /** 最近访问时间（倒序锚点，每次打开详情 upsert 刷新） */
    @Comment("最近访问时间（每次打开详情聚合接口 upsert 刷新，recent 视图倒序锚点）")
    @Column(columnDefinition = "datetime not null comment '最近访问时间'")
    private LocalDateTime lastViewTime;
}
