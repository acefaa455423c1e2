/*
 * Carries opportunity data between the API layer and the Opportunity entity, with a Swagger schema
 * description on every field. The fields split into persisted values (dictionary codes, owner,
 * status, stage, customer links, timestamps) and display-only values filled in for output.
 * fromEntity and toEntity copy bean properties by reflection in both directions, so a field
 * survives the round trip only if both classes expose a property with the same name and an
 * assignable type.
 */
package com.crm.opportunity.domain.dto;

import com.crm.base.domain.dto.BaseDTO;
import com.crm.opportunity.domain.entity.Opportunity;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.beans.BeanUtils;

/**
 * Lombok generates the getters and setters that BeanUtils.copyProperties discovers; callSuper
 * makes equals and hashCode include the BaseDTO state as well.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class OpportunityDTO extends BaseDTO {

    @Schema(description = "商机名称")
    private String oppName;
    @Schema(description = "商机来源字典 code")
    private String oppSource;
    @Schema(description = "商机类型字典 code")
    private String oppType;
    @Schema(description = "行业字典 code")
    private String industryCode;
    @Schema(description = "招标形式字典 code")
    private String bidForm;
    @Schema(description = "项目属地字典 code")
    private String localityType;
    /**
     * This is an Integer flag rather than a Boolean, so null, 0 and 1 are three distinct states.
     */
    @Schema(description = "甲方是否明确 0/1")
    private Integer partyAClear;
    @Schema(description = "甲方名称")
    private String partyA;
    @Schema(description = "省份国标 code")
    private String provinceCode;
    @Schema(description = "市/区国标 code")
    private String cityCode;
    @Schema(description = "备注")
    private String remark;
    @Schema(description = "项目金额（列表展示为「预计金额」）")
    private BigDecimal projectAmount;

    @Schema(description = "负责人ID")
    private Long ownerUserId;
    @Schema(description = "负责人姓名快照")
    private String ownerNameSnapshot;
    @Schema(description = "负责人部门ID快照")
    private Long ownerDeptId;
    @Schema(description = "进入公海原因字典 code")
    private String poolReason;

    @Schema(description = "商机状态（轴1：1待领取/2推进中/3暂缓中/4已关闭/5已转项目）")
    private Integer oppStatus;
    @Schema(description = "当前阶段节点ID（轴2）")
    private Long currentStageId;
    @Schema(description = "阶段模板版本号冗余")
    private String stageTemplateVersion;

    @Schema(description = "来源线索ID")
    private Long sourceLeadId;
    @Schema(description = "主要意向客户ID")
    private Long primaryCustomerId;
    @Schema(description = "主客户名快照（列表「意向客户」列）")
    private String primaryCustomerNameSnapshot;

    @Schema(description = "领取时刻")
    private LocalDateTime claimTime;
    @Schema(description = "最近有效跟进时间")
    private LocalDateTime lastValidFollowTime;

    /**
     * The fields from here down are output echoes. toEntity copies them only when Opportunity
     * declares a matching property and drops them otherwise.
     */
    @Schema(description = "商机来源名称（出参回显，字典快照）")
    private String oppSourceName;
    @Schema(description = "行业名称（出参回显，字典快照）")
    private String industryName;
    @Schema(description = "省份名称（出参回显）")
    private String provinceName;
    @Schema(description = "市/区名称（出参回显）")
    private String cityName;
    @Schema(description = "负责人部门名称（出参回显）")
    private String ownerDeptName;
    @Schema(description = "当前工作节点名称（出参回显，= current_stage_id 节点名，票 06）")
    private String currentStageName;
    @Schema(description = "节点停留时间（天，出参回显，= 今 − 进当前节点日期，opportunity_stage_history 最新 to_time）")
    private Long stageStayDays;
    @Schema(description = "下一节点名称（出参回显，= 模板中当前节点下一 seq_no 节点，展示用建议下一步）")
    private String nextStageName;
    @Schema(description = "最近跟进时间（出参回显，= 最新 opportunity_follow.create_time，票 09；无则空）")
    private LocalDateTime lastFollowTime;
    /**
     * Per its description, 0 means no card exists yet for the primary customer, which is different
     * from null.
     */
    @Schema(description = "方案卡状态（出参回显，= 主要意向客户那张卡 card_status，票 07/13；无主客户卡=未创建0）")
    private Integer schemeCardStatus;
    @Schema(description = "方案预算（出参回显，= 主要意向客户那张卡 scheme_budget，票 07；无则空）")
    private BigDecimal schemeBudget;
    @Schema(description = "当前用户是否已关注（出参回显，opportunity_focus）")
    private Boolean followed;
    @Schema(description = "入池前工作节点名称（出参回显，公海视图专属，票 04/05）")
    private String poolStageNameSnapshot;

    // fromEntity(), toEntity()
    public static OpportunityDTO fromEntity(Opportunity entity) {
        OpportunityDTO dto = new OpportunityDTO();
        // The copy is shallow, so BigDecimal and LocalDateTime references are shared; this is
        // harmless because both types are immutable. A null entity makes copyProperties throw
        // IllegalArgumentException instead of returning an empty DTO.
        BeanUtils.copyProperties(entity, dto);
        return dto;
    }

    public Opportunity toEntity() {
        Opportunity entity = new Opportunity();
        // Builds a fresh entity rather than merging into an existing one, so any field left null
        // on this DTO is null on the result.
        BeanUtils.copyProperties(this, entity);
        return entity;
    }
}
