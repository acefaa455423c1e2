package com.crm.opportunity.stage;

/**
 * 手动阶段切换命令。
 *
 * @param oppId      商机 id
 * @param toStageId  目标阶段节点 id（须属于商机绑定的模板版本）
 * @param operatorId 操作人 id（写入阶段变更历史）
 * @param remark     切换备注（可空）
 */
public record SwitchStageCmd(Long oppId, Long toStageId, Long operatorId, String remark) {
}
