/*
 * Translates a saved view's filter conditions into SQL fragments appended to a MyBatis-Plus
 * wrapper, and its sort setting into an ORDER BY string. Both paths look the incoming field up in
 * one whitelist map and drop anything it lacks, so only mapped column names enter the SQL text
 * while user values go through {0} placeholders. apply and orderByClause share no state beyond
 * that immutable map.
 */
package com.crm.opportunity.query.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.crm.opportunity.domain.entity.Opportunity;
import com.crm.opportunity.domain.enums.SavedViewOperator;
import com.crm.preference.domain.dto.SavedViewCondition;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 我的商机视图保存筛选条件 → MyBatis-Plus 查询条件的翻译器。
 *
 * <p>白名单化映射（字段 → 真实列名 / 操作符）：
 * <ul>
 *   <li>仅 {@link #FIELD_COLUMN} 内的字段可被筛选 / 排序，其余直接忽略；</li>
 *   <li>操作符按 {@link SavedViewOperator} 受限集合翻译，未知 / 缺值算子一律跳过；</li>
 *   <li>真实值以 {@code wrapper.apply(...)} 的占位符参数绑定，杜绝拼接注入。</li>
 * </ul>
 */
@Component
public class OpportunitySavedViewFilter {

    /** 保存视图 {@code field} 字段 → {@code opportunity} 表真实列名（白名单）。 */
    private static final Map<String, String> FIELD_COLUMN = Map.ofEntries(
            Map.entry("oppSource", "opp_source"),
            Map.entry("oppType", "opp_type"),
            Map.entry("industryCode", "industry_code"),
            Map.entry("bidForm", "bid_form"),
            Map.entry("localityType", "locality_type"),
            Map.entry("provinceCode", "province_code"),
            Map.entry("cityCode", "city_code"),
            Map.entry("ownerDeptId", "owner_dept_id"),
            Map.entry("ownerUserId", "owner_user_id"),
            Map.entry("poolReason", "pool_reason"),
            Map.entry("currentStageId", "current_stage_id"),
            Map.entry("oppStatus", "opp_status"),
            Map.entry("oppName", "opp_name"),
            Map.entry("partyA", "party_a")
    );

    /** 把筛选条件逐条追加到查询器上（AND 语义），未识别条件忽略。 */
    public void apply(LambdaQueryWrapper<Opportunity> wrapper, List<SavedViewCondition> conditions) {
        // A null or empty list leaves the wrapper untouched, so the query runs without saved-view
        // filters.
        if (conditions == null || conditions.isEmpty()) {
            return;
        }
        for (SavedViewCondition c : conditions) {
            applyOne(wrapper, c);
        }
    }

    private void applyOne(LambdaQueryWrapper<Opportunity> wrapper, SavedViewCondition c) {
        if (c == null || StrUtil.isBlank(c.field())) {
            return;
        }
        String column = FIELD_COLUMN.get(c.field());
        if (column == null) {
            // 非白名单字段 — 忽略，避免误拼列名
            return;
        }
        SavedViewOperator op = SavedViewOperator.fromCode(c.operator());
        // Valueless operators such as IS_EMPTY pass with no value; a value operator like EQ with a
        // blank value is dropped instead of comparing against an empty string.
        if (op == null || (!op.isValueless() && StrUtil.isBlank(c.value()))) {
            // 未知操作符 / 需要值却缺值 — 忽略
            return;
        }
        String value = c.value();
        // 列名来自白名单映射，非用户输入；所有用户值均经占位符参数 {n} 绑定。
        switch (op) {
            case EQ -> wrapper.apply(column + " = {0}", value);
            case NE -> wrapper.apply(column + " <> {0}", value);
            // For the value abc the bound parameter is %abc%, a substring match on the column.
            case CONTAINS -> wrapper.apply(column + " LIKE {0}", "%" + value + "%");
            case NOT_CONTAINS -> wrapper.apply(column + " NOT LIKE {0}", "%" + value + "%");
            // Both NULL and the empty string count as empty; the parentheses keep this OR from
            // mixing with the other conditions appended to the wrapper.
            case IS_EMPTY -> wrapper.apply("(" + column + " IS NULL OR " + column + " = '')");
            case IS_NOT_EMPTY -> wrapper.apply("(" + column + " IS NOT NULL AND " + column + " <> '')");
            // A known operator not listed above adds nothing, even though it passed the checks
            // before the switch.
            default -> {
                /* 其它操作符不追加条件 */
            }
        }
    }

    /**
     * 把排序参数译成 ORDER BY 子句。
     * 仅当 {@code sortField} 命中白名单时生效，否则返回 {@code null}；
     * 方向为 asc（忽略大小写）时升序，其余降序。
     */
    public String orderByClause(String sortField, String sortDirection) {
        if (StrUtil.isBlank(sortField)) {
            return null;
        }
        // Unknown fields give null, so the caller must be ready to skip ordering.
        String column = FIELD_COLUMN.get(sortField);
        if (column == null) {
            return null;
        }
        // trimToEmpty turns a null direction into an empty string, so null sorts descending; for
        // example ("oppName", " ASC ") yields "opp_name ASC".
        boolean asc = "asc".equalsIgnoreCase(StrUtil.trimToEmpty(sortDirection));
        return column + (asc ? " ASC" : " DESC");
    }
}
