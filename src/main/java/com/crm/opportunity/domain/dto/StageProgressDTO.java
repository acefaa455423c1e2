/*
 * Carries a stage-progress view of one opportunity: its status, the template version it is bound
 * to, its current stage and work goal, and the ordered stage nodes, each marked with a progress
 * state. Lombok generates the accessors, and equality and hashing also include the fields
 * inherited from BaseDTO.
 */
package com.crm.opportunity.domain.dto;

import com.crm.base.domain.dto.BaseDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 商机阶段推进指引 DTO。
 * <p>
 * 节点按 seq_no 升序；末位为固定节点「已转项目」。
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class StageProgressDTO extends BaseDTO {

    @Schema(description = "商机ID")
    private Long oppId;

    @Schema(description = "商机状态（轴1：1待领取 2推进中 3暂缓中 4已关闭 5已转项目）")
    private Integer oppStatus;

    @Schema(description = "绑定阶段模板版本行ID（版本级锁死）")
    private Long stageTemplateId;

    @Schema(description = "阶段模板版本号（冗余展示）")
    private String stageTemplateVersion;

    @Schema(description = "当前阶段节点ID")
    private Long currentStageId;

    @Schema(description = "当前节点工作目标（推进指引区展示）")
    private String currentWorkGoal;

    @Schema(description = "有序节点列表（按 seq_no 升序，末位为固定节点「已转项目」）")
    private List<StageNode> nodes;

    /**
     * One stage in the node list. Lombok's equality for this class covers only its own instance
     * fields, because it has no superclass fields.
     */
    @Data
    public static class StageNode {

        /** 节点状态常量：CURRENT=当前 / COMPLETED=已完成 / PENDING=未到达 */
        public static final String STATE_CURRENT = "CURRENT";
        public static final String STATE_COMPLETED = "COMPLETED";
        public static final String STATE_PENDING = "PENDING";

        @Schema(description = "节点ID（opportunity_stage_node.id）")
        private Long nodeId;

        @Schema(description = "阶段序号")
        private Integer seqNo;

        @Schema(description = "阶段字典值（引用「商机阶段」字典分组项）")
        private String stageDictCode;

        @Schema(description = "自定义节点名称（空则前端带字典名）")
        private String customNodeName;

        @Schema(description = "阶段工作目标")
        private String workGoal;

        /**
         * A value of 1 marks the fixed final node, and 0 marks an ordinary stage.
         */
        @Schema(description = "固定节点：1固定（已转项目）0普通")
        private Integer isFixed;

        /**
         * This is a plain String, so nothing here limits it to the three STATE_ constants declared
         * above.
         */
        @Schema(description = "进度状态：COMPLETED已完成 / CURRENT当前 / PENDING未到达")
        private String nodeState;
    }
}
