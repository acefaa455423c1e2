package com.crm.opportunity.domain.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.crm.base.domain.entity.BaseEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Index;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.Comment;

/**
 * 商机阶段推进历史。
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
@TableName("opportunity_stage_history")
@Entity
@Table(name = "opportunity_stage_history", indexes = {
        @Index(name = "idx_stage_history_opp", columnList = "opp_id, operate_time")
})
public class OpportunityStageHistory extends BaseEntity {

    /** 商机ID */
    @Comment("商机ID")
    @Column(columnDefinition = "bigint not null comment '商机ID'")
    private Long oppId;

    /** 原阶段节点ID */
    @Comment("原阶段节点ID（opportunity_stage_node.id）")
    @Column(columnDefinition = "bigint not null comment '原阶段节点ID'")
    private Long fromStageId;

    /** 目标阶段节点ID */
    @Comment("目标阶段节点ID（opportunity_stage_node.id）")
    @Column(columnDefinition = "bigint not null comment '目标阶段节点ID'")
    private Long toStageId;

    /** 操作人ID */
    @Comment("操作人ID（方案卡转项目等系统动作传 0L）")
    @Column(columnDefinition = "bigint not null comment '操作人ID'")
    private Long operatorUserId;

    /** 操作时间 */
    @Comment("操作时间")
    @Column(columnDefinition = "datetime not null comment '操作时间'")
    private LocalDateTime operateTime;

    /** 推进说明 */
    @Comment("推进说明")
    @Column(columnDefinition = "varchar(500) comment '推进说明'")
    private String remark;

}
