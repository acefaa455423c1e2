package com.crm.opportunity.stage;

import com.crm.opportunity.domain.dto.StageHistoryDTO;
import com.crm.opportunity.domain.dto.StageProgressDTO;
import com.crm.opportunity.domain.entity.Opportunity;

import java.util.List;

/**
 * 商机阶段推进服务。
 *
 * <p>两条写路径：
 * <ul>
 *   <li>{@link #switchStage} — 手动切换（仅 {@code STATUS_ADVANCING}、目标阶段同版本、非固定节点），
 *       CAS 改当前阶段（errCode 66004）+ 阶段变更历史落库，同事务；</li>
 *   <li>{@link #onConvertedToProject} — 转项目后跳转到固定节点「已转项目」+ 系统记录阶段变更历史。</li>
 * </ul>
 * 进度只读：{@code getStageProgress} 拉取绑定版本有序节点。
 */
public interface OpportunityStageService {

    /** 手动阶段切换。 */
    void switchStage(SwitchStageCmd cmd);

    /**
     * 方案卡转项目成功的阶段联动钩子（固定节点自动跳转，同事务）。
     */
    void onConvertedToProject(Opportunity opp);

    /**
     * 查询商机阶段进度（绑定版本下有序节点 + 各节点状态 + 当前实时工作目标）。
     * 完整阶段变更历史走 {@link #listStageHistory}。
     */
    StageProgressDTO getStageProgress(Long oppId);

    /**
     * 查询阶段变更历史（按操作时间倒序）。
     */
    List<StageHistoryDTO> listStageHistory(Long oppId);
}
