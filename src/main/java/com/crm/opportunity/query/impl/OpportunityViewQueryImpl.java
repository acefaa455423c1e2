/*
 * Builds the paged opportunity list for the sales list screen. The RECENT view takes its own path
 * through the current user's view log. Every other view adds its ownership, team, focus or pool
 * condition to one MyBatis-Plus lambda wrapper, then the shared filters and keyword search, then
 * any saved-view conditions and sort. After the page is read, its DTOs get their extra columns in
 * batches keyed by the page's ids, so the number of queries does not grow with the page size. Each
 * request works from the user id read once from the security context.
 */
package com.crm.opportunity.query.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.crm.auth.service.ISysDeptService;
import com.crm.base.domain.result.PageResult;
import com.crm.base.security.SecurityUtils;
import com.crm.base.utils.PageConverter;
import com.crm.dict.service.DictQueryService;
import com.crm.opportunity.domain.dto.OpportunityDTO;
import com.crm.opportunity.domain.entity.Opportunity;
import com.crm.opportunity.domain.entity.OpportunityCustomer;
import com.crm.opportunity.domain.entity.OpportunityFocus;
import com.crm.opportunity.domain.entity.OpportunityFollow;
import com.crm.opportunity.domain.entity.OpportunitySchemeCard;
import com.crm.opportunity.domain.entity.OpportunityStageHistory;
import com.crm.opportunity.domain.entity.OpportunityViewLog;
import com.crm.opportunity.domain.enums.OpportunityStatus;
import com.crm.opportunity.domain.enums.OpportunityViewType;
import com.crm.opportunity.domain.param.OpportunityPageParam;
import com.crm.opportunity.mapper.OpportunityCustomerMapper;
import com.crm.opportunity.mapper.OpportunityFocusMapper;
import com.crm.opportunity.mapper.OpportunityFollowMapper;
import com.crm.opportunity.mapper.OpportunityMapper;
import com.crm.opportunity.mapper.OpportunitySchemeCardMapper;
import com.crm.opportunity.mapper.OpportunityStageHistoryMapper;
import com.crm.opportunity.mapper.OpportunityViewLogMapper;
import com.crm.opportunity.query.OpportunityViewQuery;
import com.crm.preference.service.SavedViewService;
import com.crm.rule.domain.dto.StageDisplay;
import com.crm.rule.domain.dto.SysRegionDTO;
import com.crm.rule.service.IOpportunityStageTemplateService;
import com.crm.rule.service.ISysRegionService;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

/**
 * 销售机会列表视图查询实现（视图 + 筛选 + 搜索 + 丰富列）
 *
 * 视图分发：
 * - MINE         owner_user_id = 当前用户
 * - PARTICIPATED owner_user_id != 当前用户 且 opportunity_team 含当前用户
 * - FOLLOWED     id IN opportunity_focus 当前用户
 * - PUBLIC_POOL  opp_status = IN_POOL 且 owner_user_id IS NULL
 * - RECENT       从 opportunity_view_log 倒序取最近 50 条
 * - 其余视图     不加视图条件，仅走通用筛选
 *
 */
@Component
@RequiredArgsConstructor
public class OpportunityViewQueryImpl implements OpportunityViewQuery {

    /**
     * The seven mappers read the opportunity table and its side tables. The services after them
     * turn codes and ids into display names.
     */
    private final OpportunityMapper opportunityMapper;
    private final OpportunityFocusMapper opportunityFocusMapper;
    private final OpportunityStageHistoryMapper stageHistoryMapper;
    private final OpportunityFollowMapper followMapper;
    private final OpportunityCustomerMapper customerMapper;
    private final OpportunitySchemeCardMapper schemeCardMapper;
    private final OpportunityViewLogMapper viewLogMapper;
    private final DictQueryService dictQueryService;
    private final ISysDeptService sysDeptService;
    private final ISysRegionService sysRegionService;
    private final IOpportunityStageTemplateService stageTemplateService;
    private final SavedViewService savedViewService;
    /**
     * Turns a saved view's stored conditions into wrapper clauses and its sort field and direction
     * into an ORDER BY fragment.
     */
    private final OpportunitySavedViewFilter savedViewFilter;

    /** 销售机会域的自定义视图 scope */
    private static final String SAVED_VIEW_SCOPE = "opportunity.sales";
    /**
     * Caps how many view-log rows RECENT reads, so that view can never page past 50 opportunities,
     * whatever page size is asked for.
     */
    private static final int RECENT_LIMIT = 50;

    /**
     * Every query below depends on the current user. getRequiredUserId is called first, before any
     * wrapper is built.
     */
    @Override
    public PageResult<OpportunityDTO> pageOpportunities(OpportunityPageParam param) {
        Long currentUserId = getCurrentUserId();

        // 0. RECENT 单独走访问足迹关联（viewLog ⨝ opportunity），不套常规 viewType 过滤
        if (OpportunityViewType.fromValue(param.getViewType()) == OpportunityViewType.RECENT) {
            // Returns early, so RECENT never gets the MINE/PARTICIPATED/FOLLOWED/PUBLIC_POOL
            // conditions or the default create-time sort.
            return pageRecent(param, currentUserId);
        }

        // 1. 构造动态查询条件
        LambdaQueryWrapper<Opportunity> wrapper = new LambdaQueryWrapper<>();
        // Order matters: view conditions and common filters go in first. Saved-view conditions are
        // then ANDed onto the same wrapper, so they can only narrow the view, never widen it.
        applyViewFilters(wrapper, param, currentUserId);
        // 2. 叠加用户自定义视图条件（SavedView-lite）
        String savedViewOrderBy = applySavedView(wrapper, param, currentUserId);
        // 3. 排序：自定义视图 orderBy 优先，否则默认按创建时间倒序
        //    savedViewOrderBy 形如 "col dir"
        if (StrUtil.isNotBlank(savedViewOrderBy)) {
            // last() appends raw text to the end of the generated SQL, so this ORDER BY sits after
            // every condition above. When it is used, the create-time sort is not applied.
            wrapper.last("ORDER BY " + savedViewOrderBy);
        } else {
            // Default order is newest first. It applies when there is no saved view, or the saved
            // view's clause comes back blank.
            wrapper.orderByDesc(Opportunity::getCreateTime);
        }

        // 4. MP 分页 + PageResult 统一 DTO 结构
        Page<Opportunity> page = opportunityMapper.selectPage(PageConverter.toMpPage(param), wrapper);
        // The page's rows are mapped to DTOs before enrichment. The fill methods only ever see the
        // rows of this one page.
        PageResult<OpportunityDTO> result = new PageResult<>(page).convert(OpportunityDTO::fromEntity);

        // 5. 批量填充跨表字段
        fillDisplayFields(result.getContent(), currentUserId);
        // The DTOs in the result were changed in place by fillDisplayFields, so no copy is needed.
        return result;
    }

    /**
     * RECENT 视图：按当前用户的访问足迹（opportunity_view_log.last_view_time DESC）返回
     * 走关联查询：先取 viewLog（过滤 user_id），再按 id 批量查 opportunity 并应用通用筛选
     */
    private PageResult<OpportunityDTO> pageRecent(OpportunityPageParam param, Long currentUserId) {
        // 1. 取该用户最近访问记录（按 last_view_time 倒序）
        List<Long> orderedIds = viewLogMapper.selectList(
                        new LambdaQueryWrapper<OpportunityViewLog>()
                                .eq(OpportunityViewLog::getUserId, currentUserId)
                                .orderByDesc(OpportunityViewLog::getLastViewTime)
                                .last("limit " + RECENT_LIMIT))
                .stream()
                .map(OpportunityViewLog::getOpportunityId)
                .collect(Collectors.toList());

        // With no view history there are no ids for the IN clause, so an empty page is built
        // directly instead of querying opportunities.
        if (orderedIds.isEmpty()) {
            return new PageResult<>(new Page<>());
        }

        // 2. 查 opportunity + 通用筛选 + 自定义视图条件（若有）
        LambdaQueryWrapper<Opportunity> wrapper = new LambdaQueryWrapper<>();
        // Only opportunities the user has viewed can match. Common filters and saved-view
        // conditions below can drop some of them, so a page may hold fewer than 50 even when 50
        // were viewed.
        wrapper.in(Opportunity::getId, orderedIds);
        // applySavedView's returned sort is ignored here. The FIELD ordering set next always wins,
        // so RECENT keeps view-time order even when a saved view defines a sort.
        applyCommonFilters(wrapper, param);
        // RECENT 也叠加自定义视图条件
        applySavedView(wrapper, param, currentUserId);

        // 3. 按 last_view_time 倒序：手动排序（数据库不保证 IN 查询顺序）
        wrapper.last("order by field(id," +
                orderedIds.stream().map(String::valueOf)
                        .collect(Collectors.joining(",")) + ")");

        // The FIELD(id, ...) clause set just above sorts each row by its position in orderedIds.
        // For example, ids 9,4,7 in that order come back as 9, 4, 7, which restores last-view-time
        // order after the IN lookup.
        Page<Opportunity> page = opportunityMapper.selectPage(PageConverter.toMpPage(param), wrapper);
        PageResult<OpportunityDTO> result = new PageResult<>(page).convert(OpportunityDTO::fromEntity);
        fillDisplayFields(result.getContent(), currentUserId);
        return result;
    }

    /**
     * For PARTICIPATED, the ne clause also drops rows whose owner is NULL, because a SQL
     * comparison with NULL is never true. Pool opportunities therefore never show up there.
     * FOLLOWED and PARTICIPATED use raw subqueries, and currentUserId is bound through the {0}
     * placeholder.
     */
    private void applyViewFilters(LambdaQueryWrapper<Opportunity> wrapper,
                                  OpportunityPageParam param,
                                  Long currentUserId) {
        switch (OpportunityViewType.fromValue(param.getViewType())) {
            case MINE -> wrapper.eq(Opportunity::getOwnerUserId, currentUserId);
            case PARTICIPATED -> wrapper.ne(Opportunity::getOwnerUserId, currentUserId)
                    .apply("id IN (SELECT opportunity_id FROM opportunity_team "
                            + "WHERE user_id = {0} AND deleted = 0)", currentUserId);
            case FOLLOWED -> wrapper.apply(
                    "id IN (SELECT opportunity_id FROM opportunity_focus WHERE user_id = {0})", currentUserId);
            case PUBLIC_POOL -> wrapper
                    .eq(Opportunity::getOppStatus, OpportunityStatus.STATUS_IN_POOL.getValue())
                    .isNull(Opportunity::getOwnerUserId);
            // 其余视图不加视图条件
            default -> { }
        }
        // Each view, including the default branch, ends up with the same common filters.
        applyCommonFilters(wrapper, param);
    }

    /** 通用筛选：状态集合 + 各维度精确匹配 + keyword 模糊搜索（手动 AND/OR 分组避免与其他 LIKE 串扰） */
    private void applyCommonFilters(LambdaQueryWrapper<Opportunity> wrapper,
                                    OpportunityPageParam param) {
        // Each clause is added only when its guard holds. A null or blank field, or an empty
        // status list, adds nothing, so a bare request lists the whole view.
        wrapper
                .in(CollUtil.isNotEmpty(param.getStatusIn()), Opportunity::getOppStatus, param.getStatusIn())
                .eq(StrUtil.isNotBlank(param.getOppSource()), Opportunity::getOppSource, param.getOppSource())
                .eq(StrUtil.isNotBlank(param.getOppType()), Opportunity::getOppType, param.getOppType())
                .eq(StrUtil.isNotBlank(param.getIndustryCode()), Opportunity::getIndustryCode, param.getIndustryCode())
                .eq(StrUtil.isNotBlank(param.getBidForm()), Opportunity::getBidForm, param.getBidForm())
                .eq(StrUtil.isNotBlank(param.getLocalityType()), Opportunity::getLocalityType, param.getLocalityType())
                .eq(StrUtil.isNotBlank(param.getProvinceCode()), Opportunity::getProvinceCode, param.getProvinceCode())
                .eq(StrUtil.isNotBlank(param.getCityCode()), Opportunity::getCityCode, param.getCityCode())
                .eq(param.getOwnerDeptId() != null, Opportunity::getOwnerDeptId, param.getOwnerDeptId())
                .eq(param.getOwnerUserId() != null, Opportunity::getOwnerUserId, param.getOwnerUserId())
                .eq(StrUtil.isNotBlank(param.getPoolReason()), Opportunity::getPoolReason, param.getPoolReason())
                .eq(param.getCurrentStageId() != null, Opportunity::getCurrentStageId, param.getCurrentStageId());

        if (StrUtil.isNotBlank(param.getKeyword())) {
            String kw = param.getKeyword().trim();
            // The three LIKEs are wrapped by and(), which puts them in their own parentheses. For
            // example, with status IN (...) AND (name LIKE '%kw%' OR partyA LIKE ... OR snapshot
            // LIKE ...), the OR cannot bypass the view or status conditions. The keyword is
            // trimmed first, so surrounding spaces are not searched.
            wrapper.and(w -> w.like(Opportunity::getOppName, kw)
                    .or().like(Opportunity::getPartyA, kw)
                    .or().like(Opportunity::getPrimaryCustomerNameSnapshot, kw));
        }
    }

    /** 批量填充关注标记 / 停留天数 / 最后跟进 / 方案卡状态 / 中文名称（字典、部门、地域、阶段节点），防 N+1 */
    private void fillDisplayFields(List<OpportunityDTO> dtos, Long currentUserId) {
        // An empty page returns at once. This also keeps the IN (ids) queries below from running
        // with an empty list.
        if (CollUtil.isEmpty(dtos)) return;
        List<Long> ids = dtos.stream().map(OpportunityDTO::getId).collect(Collectors.toList());

        // 关注标记：一次查关注表（指定当前用户）得到已关注 id 集合
        Set<Long> followedIds = opportunityFocusMapper.selectList(new LambdaQueryWrapper<OpportunityFocus>()
                        .in(OpportunityFocus::getOpportunityId, ids)
                        .eq(OpportunityFocus::getUserId, currentUserId))
                .stream().map(OpportunityFocus::getOpportunityId).collect(Collectors.toSet());
        // Only focus rows of the current user are read, so a DTO is marked followed when this
        // user, not anyone, focused it.
        dtos.forEach(d -> d.setFollowed(followedIds.contains(d.getId())));

        // These three fills share the same id list and each issues its own batched query. Their
        // order does not matter, because each writes different DTO fields.
        fillStageStayDays(dtos, ids);
        fillLastFollowTime(dtos, ids);
        fillSchemeCardColumns(dtos, ids);
        // 名称填充（前端列表展示用中文）
        fillDictNames(dtos);
        fillDeptNames(dtos);
        fillRegionNames(dtos);
        fillStageNodeNames(dtos);
    }

    /** 批量填充字典中文名：按 code 集合取 opp_source / industry 两个字典的名称 map，按 code 取 label */
    private void fillDictNames(List<OpportunityDTO> dtos) {
        // Source and industry codes go to separate dictionaries, so the same code string can map
        // to different labels in each.
        Map<String, String> sourceNames = dictQueryService.getNames("opp_source",
                dtos.stream().map(OpportunityDTO::getOppSource).collect(Collectors.toSet()));
        Map<String, String> industryNames = dictQueryService.getNames("industry",
                dtos.stream().map(OpportunityDTO::getIndustryCode).collect(Collectors.toSet()));
        dtos.forEach(d -> {
            // A code with no entry in the returned map leaves its name field null.
            d.setOppSourceName(sourceNames.get(d.getOppSource()));
            d.setIndustryName(industryNames.get(d.getIndustryCode()));
        });
    }

    /** 批量填充所属部门名称 */
    private void fillDeptNames(List<OpportunityDTO> dtos) {
        // Null dept ids are dropped. If none remain, the service is not called and every dept name
        // stays unset.
        Set<Long> deptIds = dtos.stream().map(OpportunityDTO::getOwnerDeptId)
                .filter(Objects::nonNull)
                .collect(Collectors.toCollection(LinkedHashSet::new));
        if (deptIds.isEmpty()) return;
        // A single service call covers every distinct dept on the page.
        Map<Long, String> deptNameMap = sysDeptService.getDeptNames(deptIds);
        dtos.forEach(d -> d.setOwnerDeptName(deptNameMap.get(d.getOwnerDeptId())));
    }

    /** 批量填充地域名称（provinceCode/cityCode → name） */
    private void fillRegionNames(List<OpportunityDTO> dtos) {
        // Province and city codes go into one set and one lookup, so a page with mixed codes still
        // costs a single call.
        Set<String> regionCodes = new HashSet<>();
        dtos.forEach(d -> {
            if (StrUtil.isNotBlank(d.getProvinceCode())) regionCodes.add(d.getProvinceCode());
            if (StrUtil.isNotBlank(d.getCityCode())) regionCodes.add(d.getCityCode());
        });
        if (regionCodes.isEmpty()) return;
        // If two returned regions share a code, the first one's name is kept.
        Map<String, String> regionNameMap = sysRegionService.listByCodes(regionCodes).stream()
                .collect(Collectors.toMap(SysRegionDTO::getCode, SysRegionDTO::getName, (a, b) -> a));
        dtos.forEach(d -> {
            d.setProvinceName(regionNameMap.get(d.getProvinceCode()));
            d.setCityName(regionNameMap.get(d.getCityCode()));
        });
    }

    /**
     * 批量填充当前阶段节点名 / 下阶段节点名：
     * 用 {@link com.crm.rule.service.IOpportunityStageTemplateService#describeStages} 一次取齐（当前 + 下阶段）。
     */
    private void fillStageNodeNames(List<OpportunityDTO> dtos) {
        Set<Long> stageIds = dtos.stream().map(OpportunityDTO::getCurrentStageId)
                .filter(Objects::nonNull).collect(Collectors.toCollection(LinkedHashSet::new));
        // Pages where no opportunity has a current stage skip the template service entirely.
        if (stageIds.isEmpty()) return;
        Map<Long, StageDisplay> displays = stageTemplateService.describeStages(stageIds);
        dtos.forEach(d -> {
            StageDisplay display = displays.get(d.getCurrentStageId());
            // A stage id the template service does not describe leaves both stage-name fields
            // untouched.
            if (display != null) {
                d.setCurrentStageName(display.getCurrentStageName());
                d.setNextStageName(display.getNextStageName());
            }
        });
    }

    /**
     * 填充阶段停留天数：用当前阶段最后一次进入时间计算。
     *
     * 取值口径：opportunity_stage_history 中 to_stage_id = 当前 stage_id 的最新一条 operate_time。
     * 若同一阶段多次进出取最新一次进入。current_stage_id 为 null 或无历史时不填充。
     */
    private void fillStageStayDays(List<OpportunityDTO> dtos, List<Long> ids) {
        // All stage history rows for the page's opportunities are read at once, whatever their
        // target stage, and then narrowed in memory.
        List<OpportunityStageHistory> histories = stageHistoryMapper.selectList(
                new LambdaQueryWrapper<OpportunityStageHistory>()
                        .in(OpportunityStageHistory::getOppId, ids));
        // oppId → (toStageId → 最新进入时间)
        Map<Long, Map<Long, LocalDateTime>> byOpp = new HashMap<>();
        for (OpportunityStageHistory h : histories) {
            // Rows with no target stage or no operate time cannot date an entry, so they are
            // skipped.
            if (h.getToStageId() == null || h.getOperateTime() == null) continue;
            // The merge keeps the later time per (opportunity, target stage). For example,
            // entering stage 5 at two different times keeps only the more recent entry.
            byOpp.computeIfAbsent(h.getOppId(), k -> new HashMap<>())
                    .merge(h.getToStageId(), h.getOperateTime(),
                            (a, b) -> a.isAfter(b) ? a : b);
        }
        // Read once, so every row on the page is measured against the same day.
        LocalDate today = LocalDate.now();
        dtos.forEach(d -> {
            if (d.getCurrentStageId() == null) return;
            Map<Long, LocalDateTime> stageTimes = byOpp.get(d.getId());
            if (stageTimes == null) return;
            LocalDateTime enterTime = stageTimes.get(d.getCurrentStageId());
            if (enterTime != null) {
                // Days are counted by calendar dates, not elapsed hours. Entering late in the
                // evening three dates ago gives 3 even though fewer than 72 hours have passed. An
                // entry today gives 0.
                d.setStageStayDays(ChronoUnit.DAYS.between(enterTime.toLocalDate(), today));
            }
        });
    }

    /**
     * 填充最后跟进时间：取每个 opp_id 在 opportunity_follow 中最新一条 follow_time。
     * 未跟进过的机会该列空。
     */
    private void fillLastFollowTime(List<OpportunityDTO> dtos, List<Long> ids) {
        // Rows with a null follow time are dropped in SQL, so the merge below never compares a
        // null.
        List<OpportunityFollow> follows = followMapper.selectList(
                new LambdaQueryWrapper<OpportunityFollow>()
                        .in(OpportunityFollow::getOppId, ids)
                        .isNotNull(OpportunityFollow::getFollowTime));
        // The merge keeps the latest follow time per opportunity. Opportunities with no follow
        // rows are absent from the map, so their column is set to null.
        Map<Long, LocalDateTime> latest = follows.stream()
                .collect(Collectors.toMap(OpportunityFollow::getOppId,
                        OpportunityFollow::getFollowTime,
                        (a, b) -> a.isAfter(b) ? a : b));
        dtos.forEach(d -> d.setLastFollowTime(latest.get(d.getId())));
    }

    /**
     * 填充方案卡状态 + 预算（来源：opportunity_customer[is_primary_intended=1].customer_id ↔ opportunity_scheme_card）。
     *
     * 取值口径：每条机会取其 is_primary_intended=1 客户对应的方案卡（customer_id 匹配才取）。
     * 未挂主意向客户或主客户无方案卡时，列留空。
     */
    private void fillSchemeCardColumns(List<OpportunityDTO> dtos, List<Long> ids) {
        // If an opportunity has several primary-intended customer rows, the first returned one
        // wins.
        Map<Long, Long> primaryCustomer = customerMapper.selectList(
                        new LambdaQueryWrapper<OpportunityCustomer>()
                                .in(OpportunityCustomer::getOpportunityId, ids)
                                .eq(OpportunityCustomer::getIsPrimaryIntended, 1))
                .stream()
                .collect(Collectors.toMap(OpportunityCustomer::getOpportunityId,
                        OpportunityCustomer::getCustomerId, (a, b) -> a));
        // With no primary customers on the page, the scheme-card query is skipped and both columns
        // stay unset.
        if (primaryCustomer.isEmpty()) return;

        // Cards are read only for opportunities that have a primary customer.
        List<OpportunitySchemeCard> cards = schemeCardMapper.selectList(
                new LambdaQueryWrapper<OpportunitySchemeCard>()
                        .in(OpportunitySchemeCard::getOppId, primaryCustomer.keySet()));
        // A card counts only if its customer id equals that opportunity's primary customer. For
        // example, if opportunity 7's primary customer is 30, a card for (7, 31) is ignored. Among
        // several matching cards, the first one is kept.
        Map<Long, OpportunitySchemeCard> cardByOpp = cards.stream()
                .filter(c -> c.getCustomerId() != null && c.getCustomerId().equals(primaryCustomer.get(c.getOppId())))
                .collect(Collectors.toMap(OpportunitySchemeCard::getOppId, c -> c, (a, b) -> a));

        dtos.forEach(d -> {
            OpportunitySchemeCard card = cardByOpp.get(d.getId());
            // Without a matching card, status and budget are left as they are.
            if (card != null) {
                d.setSchemeCardStatus(card.getCardStatus());
                d.setSchemeBudget(card.getSchemeBudget());
            }
        });
    }

    /**
     * 叠加用户自定义视图条件（SavedView-lite）：
     *
     * 1. 从 savedViewService 拉出当前用户在 {@value #SAVED_VIEW_SCOPE} 域下的视图列表
     * 2. 找到 viewId 匹配项 → 其 conditions 交给 {@link OpportunitySavedViewFilter} 拼进 wrapper
     * 3. 返回 orderBy SQL 片段供外层拼接，未命中时返回 null（按默认排序）
     */
    private String applySavedView(LambdaQueryWrapper<Opportunity> wrapper,
                                  OpportunityPageParam param,
                                  Long currentUserId) {
        // A blank savedViewId returns null, which callers treat as no saved view.
        if (StrUtil.isBlank(param.getSavedViewId())) return null;
        // Only views the service returns for this user and scope are searched, so an id from
        // another user or scope does not match and null is returned.
        return savedViewService.list(currentUserId, SAVED_VIEW_SCOPE).stream()
                .filter(v -> param.getSavedViewId().equals(v.viewId()))
                .findFirst()
                .map(v -> {
                    // Conditions are applied only after a match is found, so an unknown view id
                    // leaves the wrapper unchanged.
                    savedViewFilter.apply(wrapper, v.conditions());
                    return savedViewFilter.orderByClause(v.sortField(), v.sortDirection());
                })
                .orElse(null);
    }

    private Long getCurrentUserId() {
        // The user id comes from the security context, not from the request parameters.
        return SecurityUtils.getRequiredUserId();
    }
}
