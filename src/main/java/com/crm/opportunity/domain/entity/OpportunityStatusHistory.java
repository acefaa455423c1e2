package com.crm.opportunity.domain.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.Comment;

/**
 * 商机状态迁移历史。
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode
@TableName("opportunity_status_history")
@Entity
@Table(name = "opportunity_status_history", indexes = {
        @Index(name = "idx_status_history_opp", columnList = "opp_id, op_time")
})
public class OpportunityStatusHistory {

    /** 主键（雪花 ID） */
    @TableId(type = IdType.ASSIGN_ID)
    @Id
    @Column(name = "id", columnDefinition = "bigint comment '主键'")
    private Long id;

    /** 商机ID */
    @Comment("商机ID")
    @Column(columnDefinition = "bigint not null comment '商机ID'")
    private Long oppId;

    /** 操作类型 */
    @Comment("操作类型（枚举字符串：CLAIM/ASSIGN/RELEASE/PAUSE/RESUME/CLOSE/REOPEN/CONVERT/HANDOVER/RECYCLE）")
    @Column(columnDefinition = "varchar(20) not null comment '操作类型'")
    private String opType;

    /** 迁移前状态 */
    @Comment("迁移前状态（E9 自环时 from=to）")
    @Column(columnDefinition = "tinyint not null comment '迁移前状态'")
    private Integer fromStatus;

    /** 迁移后状态 */
    @Comment("迁移后状态")
    @Column(columnDefinition = "tinyint not null comment '迁移后状态'")
    private Integer toStatus;

    /** 操作时间 */
    @Comment("操作时间")
    @Column(columnDefinition = "datetime not null comment '操作时间'")
    private LocalDateTime opTime;

    /** 操作人ID */
    @Comment("操作人ID（E10 自动回收等系统动作传 0L）")
    @Column(columnDefinition = "bigint not null comment '操作人ID'")
    private Long opUserId;

    /** 操作详情（JSON） */
    @Comment("操作详情（JSON：移交原/新 owner、暂缓原因/重启日期、关闭原因/说明、重开原因、pool_reason 等）")
    @Column(columnDefinition = "text comment '操作详情'")
    private String detail;

}
