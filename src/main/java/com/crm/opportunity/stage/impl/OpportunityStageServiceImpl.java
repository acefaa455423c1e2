/*
 * Moves and reads an opportunity's current stage within the stage template version bound to it.
 * switchStage checks the command, the opportunity status and the target node, then changes the
 * current stage with a compare-and-set update and writes a history row. onConvertedToProject jumps
 * to the bound version's fixed node and records history under the system operator. Both write
 * paths run in one transaction that rolls back on any exception, so a failed history insert undoes
 * the stage change. getStageProgress derives each node's state from the current node's position in
 * the version's node list, and listStageHistory returns history newest first.
 */
package com.crm.opportunity.stage.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.crm.base.domain.exception.BusinessErrorException;
import com.crm.base.utils.EnumUtils;
import com.crm.opportunity.constant.OpportunityConstants;
import com.crm.opportunity.domain.dto.StageHistoryDTO;
import com.crm.opportunity.domain.dto.StageProgressDTO;
import com.crm.opportunity.domain.entity.Opportunity;
import com.crm.opportunity.domain.entity.OpportunityStageHistory;
import com.crm.opportunity.domain.enums.OpportunityStatus;
import com.crm.opportunity.mapper.OpportunityMapper;
import com.crm.opportunity.mapper.OpportunityStageHistoryMapper;
import com.crm.opportunity.stage.OpportunityStageService;
import com.crm.opportunity.stage.SwitchStageCmd;
import com.crm.rule.domain.entity.OpportunityStageNode;
import com.crm.rule.service.IOpportunityStageTemplateService;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@RequiredArgsConstructor
public class OpportunityStageServiceImpl implements OpportunityStageService {

    /** 系统自动推进时的操作人占位（0 = 系统）。 */
    private static final Long SYSTEM_OPERATOR = 0L;

    /**
     * Injected through the Lombok-generated constructor; the template service supplies nodes by id
     * and by version.
     */
    private final OpportunityMapper oppMapper;
    private final OpportunityStageHistoryMapper stageHistoryMapper;
    private final IOpportunityStageTemplateService stageTemplateService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void switchStage(SwitchStageCmd cmd) {
        // remark is the only optional field; a null command or any other null field is rejected
        // before anything is read.
        if (cmd == null || cmd.oppId() == null || cmd.toStageId() == null || cmd.operatorId() == null) {
            throw new BusinessErrorException(OpportunityConstants.CODE_OPP_INVALID,
                    "阶段切换参数缺失");
        }
        Opportunity opp = getOppOrThrow(cmd.oppId());
        OpportunityStatus status = EnumUtils.getByValue(OpportunityStatus.class, opp.getOppStatus());
        if (status != OpportunityStatus.STATUS_ADVANCING) {
            throw new BusinessErrorException(OpportunityConstants.CODE_STAGE_NOT_ALLOWED,
                    "仅推进中的商机可切换阶段，当前状态：" + opp.getOppStatus());
        }
        // Checked after the status gate, so a same-stage request on a non-advancing opportunity
        // still fails; equal ids return without an update or a history row.
        if (Objects.equals(cmd.toStageId(), opp.getCurrentStageId())) {
            return; // 同阶段幂等 no-op
        }
        OpportunityStageNode target = stageTemplateService.getNodeById(cmd.toStageId());
        if (target == null) {
            throw new BusinessErrorException(OpportunityConstants.CODE_STAGE_NODE_INVALID,
                    "目标阶段节点不存在或已被删除");
        }
        // A node from any other template id is rejected, so the opportunity stays on the version
        // it was bound to.
        if (!Objects.equals(target.getTemplateId(), opp.getStageTemplateId())) {
            throw new BusinessErrorException(OpportunityConstants.CODE_STAGE_NODE_INVALID,
                    "目标阶段不属于本商机绑定的阶段模板版本（绑定后不随模板发新版迁移）");
        }
        // Only isFixed == 1 marks the fixed node; null or any other value counts as not fixed.
        if (target.getIsFixed() != null && target.getIsFixed() == 1) {
            throw new BusinessErrorException(OpportunityConstants.CODE_STAGE_NODE_INVALID,
                    "「已转项目」为固定节点，仅由方案卡转项目自动驱动，不可手动切换");
        }
        // CAS 推进
        int rows = oppMapper.update(null, new LambdaUpdateWrapper<Opportunity>()
                .eq(Opportunity::getId, opp.getId())
                .eq(Opportunity::getCurrentStageId, opp.getCurrentStageId())
                .set(Opportunity::getCurrentStageId, cmd.toStageId()));
        // The update matches only while the stored stage still equals the value read above.
        // Example: read stage 5, another request moves it to 6, this update finds 6 instead of 5
        // and changes 0 rows, and the exception rolls back the transaction.
        if (rows == 0) {
            throw new BusinessErrorException(OpportunityConstants.CODE_CAS_FAIL,
                    "阶段切换失败：阶段可能已被他人变更，请刷新后重试");
        }
        // opp is not re-read, so fromStageId is the stage as it was before the update.
        insertHistory(opp.getId(), opp.getCurrentStageId(), cmd.toStageId(), cmd.operatorId(), cmd.remark());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void onConvertedToProject(Opportunity opp) {
        // Without a bound template there are no nodes to search, so nothing is written.
        if (opp == null || opp.getStageTemplateId() == null) {
            return;
        }
        // The first node in the version's list with isFixed == 1 is the target.
        OpportunityStageNode fixed = stageTemplateService.listNodesOfVersion(opp.getStageTemplateId()).stream()
                .filter(n -> n.getIsFixed() != null && n.getIsFixed() == 1)
                .findFirst()
                .orElse(null);
        if (fixed == null) {
            // 缺固定节点时仅告警，不阻断转项目
            log.warn("商机 {} 绑定的阶段模板版本 {} 缺固定节点「已转项目」，跳过阶段联动",
                    opp.getId(), opp.getStageTemplateId());
            return;
        }
        // Repeated calls after the jump write neither the opportunity nor a history row.
        if (Objects.equals(opp.getCurrentStageId(), fixed.getId())) {
            return; // 已在固定节点，无需推进
        }
        // Filters on id only, without the stage check used in switchStage, so the stored stage is
        // set to the fixed node whatever it currently is.
        oppMapper.update(null, new LambdaUpdateWrapper<Opportunity>()
                .eq(Opportunity::getId, opp.getId())
                .set(Opportunity::getCurrentStageId, fixed.getId()));
        // from is the stage on the entity passed in; the operator is SYSTEM_OPERATOR.
        insertHistory(opp.getId(), opp.getCurrentStageId(), fixed.getId(), SYSTEM_OPERATOR,
                "方案卡转项目创建成功，自动推进至「已转项目」");
    }

    @Override
    public StageProgressDTO getStageProgress(Long oppId) {
        Opportunity opp = getOppOrThrow(oppId);
        // Node order from the template service defines which nodes count as completed and which as
        // pending.
        List<OpportunityStageNode> nodes = stageTemplateService.listNodesOfVersion(opp.getStageTemplateId());
        StageProgressDTO dto = new StageProgressDTO();
        dto.setOppId(opp.getId());
        dto.setOppStatus(opp.getOppStatus());
        dto.setStageTemplateId(opp.getStageTemplateId());
        dto.setStageTemplateVersion(opp.getStageTemplateVersion());
        dto.setCurrentStageId(opp.getCurrentStageId());
        // 当前节点在有序链中的位置 → 派生 nodeState（COMPLETED/CURRENT/PENDING）
        int currentIndex = -1;
        // Takes the first index whose id equals the current stage; stays -1 when the current stage
        // is null or not in this version's list.
        for (int i = 0; i < nodes.size(); i++) {
            if (Objects.equals(nodes.get(i).getId(), opp.getCurrentStageId())) {
                currentIndex = i;
                break;
            }
        }
        List<StageProgressDTO.StageNode> result = new ArrayList<>(nodes.size());
        for (int i = 0; i < nodes.size(); i++) {
            OpportunityStageNode node = nodes.get(i);
            StageProgressDTO.StageNode item = new StageProgressDTO.StageNode();
            item.setNodeId(node.getId());
            item.setSeqNo(node.getSeqNo());
            item.setStageDictCode(node.getStageDictCode());
            item.setCustomNodeName(node.getCustomNodeName());
            item.setWorkGoal(node.getWorkGoal());
            item.setIsFixed(node.getIsFixed());
            // Example: nodes A, B, C, D with current C (index 2) give A and B COMPLETED, C
            // CURRENT, D PENDING; with index -1 every node is PENDING and currentWorkGoal stays
            // unset.
            if (currentIndex < 0) {
                item.setNodeState(StageProgressDTO.StageNode.STATE_PENDING); // 当前阶段不在节点链中时全部视为待办
            } else if (i < currentIndex) {
                item.setNodeState(StageProgressDTO.StageNode.STATE_COMPLETED);
            } else if (i == currentIndex) {
                item.setNodeState(StageProgressDTO.StageNode.STATE_CURRENT);
                dto.setCurrentWorkGoal(node.getWorkGoal()); // 实时取当前节点的工作目标字段（非快照）
            } else {
                item.setNodeState(StageProgressDTO.StageNode.STATE_PENDING);
            }
            result.add(item);
        }
        dto.setNodes(result);
        return dto;
    }

    @Override
    public List<StageHistoryDTO> listStageHistory(Long oppId) {
        // The opportunity is not loaded here, so an id with no history rows gives an empty list
        // instead of the not-exist error.
        return stageHistoryMapper.selectList(
                        new LambdaQueryWrapper<OpportunityStageHistory>()
                                .eq(OpportunityStageHistory::getOppId, oppId)
                                .orderByDesc(OpportunityStageHistory::getOperateTime))
                .stream()
                .map(StageHistoryDTO::fromEntity)
                .toList();
    }

    /**
     * Shared by switchStage and getStageProgress; a missing row becomes CODE_OPP_NOT_EXIST.
     */
    private Opportunity getOppOrThrow(Long oppId) {
        Opportunity opp = oppMapper.selectById(oppId);
        if (opp == null) {
            throw new BusinessErrorException(OpportunityConstants.CODE_OPP_NOT_EXIST,
                    "商机不存在或已被删除");
        }
        return opp;
    }

    /**
     * operateTime comes from the local clock at insert and is the sort key of listStageHistory;
     * callers pass the stage before the change as fromStageId.
     */
    private void insertHistory(Long oppId, Long fromStageId, Long toStageId, Long operatorId, String remark) {
        OpportunityStageHistory history = new OpportunityStageHistory();
        history.setOppId(oppId);
        history.setFromStageId(fromStageId);
        history.setToStageId(toStageId);
        history.setOperatorUserId(operatorId);
        history.setOperateTime(LocalDateTime.now());
        history.setRemark(remark);
        stageHistoryMapper.insert(history);
    }
}
