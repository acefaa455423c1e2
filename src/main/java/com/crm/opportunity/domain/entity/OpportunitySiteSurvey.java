package com.crm.opportunity.domain.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.crm.base.domain.entity.BaseEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Index;
import jakarta.persistence.Table;

import java.time.LocalDate;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.Comment;

/**
 * 商机的现场勘察记录。
 * <ul>
 *   <li>单选（字典 code）：{@code apply_way}（申请方式）/ {@code survey_seq}（勘察次数，非自增）</li>
 *   <li>文本：{@code apply_no}（申请单号）</li>
 *   <li>文案：{@code survey_desc}</li>
 *   <li>人员：{@code engineer_user_id}（主要工程师，可跨部门选人）</li>
 * </ul>
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
@TableName("opportunity_site_survey")
@Entity
@Table(name = "opportunity_site_survey", indexes = {
        @Index(name = "idx_oss_opp", columnList = "opp_id"),
        @Index(name = "idx_oss_engineer", columnList = "engineer_user_id")
})
public class OpportunitySiteSurvey extends BaseEntity {

    /** 所属商机 ID（opportunity.id） */
    @Comment("所属商机ID（opportunity.id）")
    @Column(columnDefinition = "bigint not null comment '所属商机ID'")
    private Long oppId;

    /** 现场勘察日期（必填） */
    @Comment("现场勘察日期（必填）")
    @Column(columnDefinition = "date not null comment '现场勘察日期'")
    private LocalDate surveyDate;

    /** 主要工程师用户 ID（引用 SysUser，可跨部门选人） */
    @Comment("主要工程师用户ID（必填，引用 crm-auth SysUser，可跨部门选人；列表反查姓名/部门/脱敏电话）")
    @Column(columnDefinition = "bigint not null comment '主要工程师用户ID'")
    private Long engineerUserId;

    /** 申请方式（字典 code：工单申请/线下申请…，crm-dict「申请方式」分组） */
    @Comment("申请方式字典 code（工单申请/线下申请…，crm-dict「申请方式」分组）")
    @Column(columnDefinition = "varchar(32) not null comment '申请方式字典code'")
    private String applyWay;

    /** 勘察次数（字典 code：第一次/第二次/第三次/三次以上四档，crm-dict「勘察次数」分组，非自增） */
    @Comment("勘察次数字典 code（第一次/第二次/第三次/三次以上四档，crm-dict「勘察次数」分组，非自增，P1-2）")
    @Column(columnDefinition = "varchar(32) not null comment '勘察次数字典code'")
    private String surveySeq;

    /** 申请单号（选填，人工录入，外部勘察申请流程未对接、线下拿到后补录） */
    @Comment("申请单号（选填，人工录入，外部勘察申请流程未对接、线下拿到后补录）")
    @Column(columnDefinition = "varchar(64) comment '申请单号'")
    private String applyNo;

    /** 勘察补充说明（选填，长文本：现场环境/客户需求/安装条件/设备数量/特殊要求/工程师建议） */
    @Comment("勘察补充说明（选填，长文本：现场环境/客户需求/安装条件/设备数量/特殊要求/工程师建议）")
    @Column(columnDefinition = "text comment '勘察补充说明'")
    private String surveyDesc;

}
