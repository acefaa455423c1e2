package com.crm.opportunity.service;

import java.util.List;
import java.util.Map;

/**
 * 商机协同服务：关注 / 最近访问 + 看板区间查询。
 *
 * <p>关注与最近访问<strong>不写商机主表</strong>，各自在独立 @Transactional 中完成。
 *
 * <p>看板阶段区间查询：返回推进中商机按阶段统计的商机数 + 总金额。
 * 查询为扫描式实现。
 *
 */
public interface IOpportunityCollabService {

    /** 关注：重复关注返回成功（幂等）。 */
    void focus(Long oppId, Long userId);

    /** 取消关注。 */
    void unfocus(Long oppId, Long userId);

    /** 记录最近访问时间（幂等 upsert）。 */
    void touch(Long oppId, Long userId);

    /**
     * 看板阶段区间查询：返回推进中商机按阶段统计的商机数 + 总金额。
     *
     * <p>调用方传 {@code stageTemplateId} 即可得到过滤后的统计。
     *
     * @param stageTemplateId 阶段模板 ID（过滤用，可空）
     * @param userId 用户 ID
     * @return 阶段统计列表（按 stageId 分组）
     */
    List<Map<String, Object>> boardStageSummary(Long stageTemplateId, Long userId);

    /**
     * 看板阶段内卡片下钻。
     *
     * <p>按 currentStageId 分页返回推进中商机卡片。
     *
     * @param stageId 阶段 ID
     * @param offset 偏移（分页用）
     * @param limit 数量
     * @param userId 用户 ID
     * @return 卡片列表
     */
    List<Map<String, Object>> boardCards(Long stageId, int offset, int limit, Long userId);
}
