/*
 * Records which user has starred which opportunity, with the time it was starred. Unlike the other
 * opportunity tables it declares its own id and has no soft-delete key, so the unique constraint
 * counts every stored row.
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

import java.time.LocalDateTime;

import lombok.Data;

import org.hibernate.annotations.Comment;

/**
 * 商机关注（星标）。
 * <p>记录「谁关注了这个商机」。去重由唯一约束 `(opportunity_id, user_id)` 承担。</p>
 */
@Data
@TableName("opportunity_focus")
@Entity
@Table(name = "opportunity_focus",
        uniqueConstraints = {
                @UniqueConstraint(name = "uk_opp_focus", columnNames = {"opportunity_id", "user_id"})
        },
        indexes = {
                @Index(name = "idx_of_user", columnList = "user_id")
        })
public class OpportunityFocus {

    // MyBatis-Plus fills a generated id on insert when this field is null, so callers need not set
    // it.
    @TableId(type = IdType.ASSIGN_ID)
    @Id
    @Column(name = "id", columnDefinition = "bigint comment '主键'")
    private Long id;

    @Comment("关注的商机ID（opportunity.id）")
    @Column(columnDefinition = "bigint not null comment '关注的商机ID'")
    private Long opportunityId;

    // idx_of_user serves listing one user's starred opportunities. Lookups by opportunity use the
    // unique constraint, whose leading column is opportunity_id.
    @Comment("关注人用户ID（引用 crm-auth SysUser）")
    @Column(columnDefinition = "bigint not null comment '关注人用户ID'")
    private Long userId;

    @Comment("关注时间")
    @Column(columnDefinition = "datetime not null comment '关注时间'")
    private LocalDateTime focusTime;
}
