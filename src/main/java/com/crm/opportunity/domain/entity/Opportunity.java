/*
 * Maps one sales opportunity row for both JPA, which takes the schema, column definitions and
 * indexes, and MyBatis-Plus, which takes the table name and the optimistic-lock version. Lombok
 * generates the accessors and toString, and equals/hashCode that include BaseEntity's fields. The
 * fields fall into groups: descriptive dictionary codes, location codes, ownership, status and
 * stage template, lead snapshots, follow-up and claim timing, pause details, and the version
 * counter. @DataScope names owner_user_id and owner_dept_id as its owner and department columns,
 * and those same columns lead the two composite indexes paired with opp_status.
 */
package com.crm.opportunity.domain.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.annotation.Version;
import com.crm.base.annotation.DataScope;
import com.crm.base.domain.entity.BaseEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Index;
import jakarta.persistence.Table;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.Comment;

/**
 * 商机实体，对应 opportunity 表。
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
@TableName("opportunity")
@Entity
@Table(name = "opportunity",
        indexes = {
                // 来源线索ID 唯一，作幂等键
                @Index(name = "idx_source_lead", columnList = "source_lead_id", unique = true),
                @Index(name = "idx_owner_status", columnList = "owner_user_id, opp_status"),
                @Index(name = "idx_owner_dept_status", columnList = "owner_dept_id, opp_status"),
        })
@DataScope(module = "opportunity", ownerColumn = "owner_user_id", deptColumn = "owner_dept_id")
@Data
public class Opportunity extends BaseEntity {
    // Starts as an empty string rather than null, so a freshly built object still satisfies the
    // not null column definition.
    @Comment("商机名称")
    @Column(columnDefinition = "varchar(200) not null comment '商机名称'")
    private String oppName = "";

    // Same empty-string default as the other not null dictionary codes; code that builds the
    // entity must overwrite it with a real code.
    @Comment("商机来源字典 code（渠道归因，线索转入时默认置「线索转入」）")
    @Column(columnDefinition = "varchar(64) not null comment '商机来源字典code'")
    private String oppSource = "";
    // Empty-string default keeps the not null column satisfied until a type code is set.
    @Comment("商机类型字典 code")
    @Column(columnDefinition = "varchar(64) not null comment '商机类型字典code'")
    private String oppType = "";
    // Empty-string default, as with the other dictionary codes.
    @Comment("行业字典 code")
    @Column(columnDefinition = "varchar(64) not null comment '行业字典code'")
    private String industryCode = "";
    // Empty-string default, as with the other dictionary codes.
    @Comment("招标形式字典 code")
    @Column(columnDefinition = "varchar(64) not null comment '招标形式字典code'")
    private String bidForm = "";
    // A dictionary code, separate from provinceCode and cityCode, which hold administrative
    // division codes.
    @Comment("项目属地字典 code（本地/异地分类标签，非地理坐标）")
    @Column(columnDefinition = "varchar(64) not null comment '项目属地字典code'")
    private String localityType = "";

    // Both the Java initializer and the column default are 0, so an insert that leaves this unset
    // stores 0 through either framework.
    @Comment("甲方是否明确 0/1")
    @Column(name = "party_a_clear", columnDefinition = "tinyint not null default 0 comment '甲方是否明确'")
    private Integer partyAClear = 0;
    // The column allows null, so the rule that this is filled when partyAClear is 1 has to be
    // checked by the code that writes the entity.
    @Comment("甲方名称（party_a_clear=1 时必填）")
    @Column(name = "party_a", columnDefinition = "varchar(200) comment '甲方名称'")
    private String partyA;
    // A string, so codes keep their exact digits rather than being treated as numbers.
    @Comment("省份国标 code（GB/T 2260，6位）")
    @Column(columnDefinition = "varchar(12) not null comment '省份国标code'")
    private String provinceCode = "";
    // Because this may hold either a city-level or a district-level code, comparisons cannot
    // assume a single level.
    @Comment("市/区国标 code（对称 lead 约定：市码或区/县码均可，不单建 district_code）")
    @Column(columnDefinition = "varchar(12) not null comment '市/区国标code'")
    private String cityCode = "";
    // Free text with no default; null means no remark.
    @Comment("备注")
    @Column(columnDefinition = "text comment '备注'")
    private String remark;
    // decimal(14,2) holds up to 12 integer digits and 2 fraction digits, so the largest amount is
    // 999,999,999,999.99; BigDecimal avoids binary rounding, and null means not yet filled.
    @Comment("项目金额（项目整体总包，人民币元，选填可后补；票 03 Amendment 1）")
    @Column(columnDefinition = "decimal(14,2) comment '项目金额'")
    private BigDecimal projectAmount;

    // Nullable because release to the pool clears it; with oppStatus it forms idx_owner_status.
    @Comment("领取人ID（归属+可见性；抛公海/回收时清空）")
    @Column(columnDefinition = "bigint comment '领取人ID'")
    private Long ownerUserId;
    // Copied rather than joined, so it can differ from the user's current name.
    @Comment("领取人姓名快照")
    @Column(columnDefinition = "varchar(64) comment '领取人姓名快照'")
    private String ownerNameSnapshot;
    // Unlike originDeptId below, this follows the owner on transfer; with oppStatus it forms
    // idx_owner_dept_status.
    @Comment("领取人部门快照（DataScope/公海可见范围锚点；移交换为移交对象部门，跟人走）")
    @Column(columnDefinition = "bigint comment '领取人部门快照'")
    private Long ownerDeptId;
    // 原始血缘部门，创建时写入=首个负责人部门永不变，仅审计追溯不参与匹配/可见性
    @Comment("原始血缘部门（创建时写入=首个负责人部门，永不变；仅审计追溯，不参与匹配/可见性）")
    @Column(columnDefinition = "bigint comment '原始血缘部门'")
    private Long originDeptId;
    // Only meaningful while the opportunity sits in the pool; null otherwise.
    @Comment("进入公海原因字典 code（销售主动释放/特殊原因暂停/领导释放/超期回收）")
    @Column(columnDefinition = "varchar(32) comment '进入公海原因'")
    private String poolReason;

    // 创建人ID（全生命周期不变；直接创建/线索转入均落创建人）
    @Comment("创建人ID（全生命周期不变；直接创建/线索转入均落创建人）")
    @Column(columnDefinition = "bigint not null comment '创建人ID'")
    private Long creatorUserId;

    // 商机状态（轴1归属流转）：1待领取/2推进中/3暂缓中/4已关闭/5已转项目
    @Comment("商机状态（轴1归属流转：1待领取/2推进中/3暂缓中/4已关闭/5已转项目，取值票04）")
    @Column(columnDefinition = "tinyint not null comment '商机状态'")
    private Integer oppStatus;
    // 轴2业务阶段（当前阶段节点，→opportunity_stage_node.id；新建默认落首节点）
    @Comment("当前阶段节点ID（轴2业务阶段，→opportunity_stage_node.id；新建默认落首节点）")
    @Column(columnDefinition = "bigint not null comment '当前阶段节点ID'")
    private Long currentStageId;
    // 阶段模板版本行ID（→opportunity_stage_template.id，版本级锁死，发新版不迁移）
    @Comment("阶段模板版本行ID（→opportunity_stage_template.id，版本级锁死，发新版不迁移）")
    @Column(columnDefinition = "bigint not null comment '阶段模板版本行ID'")
    private Long stageTemplateId;
    // 展示用版本号冗余（如 V1.2，展示免 join；版本锁由 stage_template_id 保证）
    @Comment("阶段模板版本号冗余（如 V1.2，展示用免 join；版本锁由 stage_template_id 保证）")
    @Column(columnDefinition = "varchar(20) not null comment '阶段模板版本号冗余'")
    private String stageTemplateVersion;
    // 幂等键：NULL 不参与唯一=直接创建可多条，两条入口都可写
    @Comment("来源线索ID（幂等键 UNIQUE，NULL 不参与唯一=直接创建可多条；两条入口都可写）")
    @Column(columnDefinition = "bigint comment '来源线索ID'")
    private Long sourceLeadId;
    // 来源线索快照
    @Comment("线索名快照")
    @Column(columnDefinition = "varchar(200) comment '线索名快照'")
    private String sourceLeadName;
    // Copied from the lead when it is converted and not refreshed afterward.
    @Comment("联系电话快照")
    @Column(columnDefinition = "varchar(32) comment '联系电话快照'")
    private String sourcePhone;
    // Copied from the lead when it is converted and not refreshed afterward.
    @Comment("需求产品码快照")
    @Column(columnDefinition = "varchar(64) comment '需求产品码快照'")
    private String sourceProductCode;

    // 领取时刻（归属起点；抛公海/超期回收时清空，对称 lead 释放；移交不重置）
    @Comment("领取时刻（归属起点；抛公海/超期回收时清空，对称 lead 释放；移交不重置）")
    @Column(columnDefinition = "datetime comment '领取时刻'")
    private LocalDateTime claimTime;
    // 最近有效跟进时间（自动回收计时锚点，回收判定=now-锚点≥recycle_days 实时算）
    @Comment("最近有效跟进时间（自动回收计时锚点，回收判定=now-锚点≥recycle_days 实时算）")
    @Column(columnDefinition = "datetime comment '最近有效跟进时间'")
    private LocalDateTime lastValidFollowTime;

    // 主要意向客户ID（冗余快查，=关联客户表主标记行的 customer_id）
    @Comment("主要意向客户ID（冗余快查，=关联客户表主标记行的 customer_id；引用 A4，未建）")
    @Column(columnDefinition = "bigint comment '主要意向客户ID'")
    private Long primaryCustomerId;
    // 主客户名快照：列表/详情顶部免 join；切主客户时同步刷新
    @Comment("主客户名快照（列表/详情顶部免 join；切主客户时同步刷新）")
    @Column(columnDefinition = "varchar(200) comment '主客户名快照'")
    private String primaryCustomerNameSnapshot;

    // 暂缓开始时刻（取消暂缓时按 now-pause_time 顺推回收锚点）
    @Comment("暂缓开始时刻（取消暂缓时按 now-pause_time 顺推回收锚点）")
    @Column(columnDefinition = "datetime comment '暂缓开始时刻'")
    private LocalDateTime pauseTime;
    // Used with pauseTime when a pause is lifted. Example: last valid follow-up on day 1, paused
    // on day 10, resumed on day 15, so the anchor moves forward 5 days to day 6.
    @Comment("暂缓原因字典 code")
    @Column(columnDefinition = "varchar(32) comment '暂缓原因'")
    private String pauseReason;
    // 预计重启日期：必填且不早于今天
    @Comment("预计重启日期（必填且不早于今天）")
    @Column(columnDefinition = "date comment '预计重启日期'")
    private LocalDate pauseExpectedRestartDate;
    // Up to 500 characters; optional alongside the reason code.
    @Comment("暂缓补充说明")
    @Column(columnDefinition = "varchar(500) comment '暂缓补充说明'")
    private String pauseRemark;

    // 乐观锁版本号（MybatisPlus @Version，更新时自增）
    @Version
    @Comment("乐观锁版本号（商机级写并发防护：切主客户/状态迁移 CAS）")
    @Column(columnDefinition = "int not null default 0 comment '乐观锁版本号'")
    private Integer version = 0;

    // An explicit no-argument constructor, which JPA needs to instantiate entities when loading
    // rows.
    public Opportunity() {
    }
}
