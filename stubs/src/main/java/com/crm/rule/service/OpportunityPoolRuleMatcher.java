package com.crm.rule.service;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.crm.rule.domain.entity.OpportunityPoolRule;
import com.crm.rule.mapper.OpportunityPoolRuleMapper;

import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

/**
 * Stand-in for the rule module's pool-rule matcher: loads the published rules and picks the one of
 * a department, else the one for all departments.
 */
@Component
@RequiredArgsConstructor
public class OpportunityPoolRuleMatcher {

    private final OpportunityPoolRuleMapper ruleMapper;

    public PublishedPoolRules loadPublished() {
        return new PublishedPoolRules(ruleMapper.selectList(new LambdaQueryWrapper<OpportunityPoolRule>()
                .eq(OpportunityPoolRule::getPublished, 1)));
    }

    /** 发布中规则快照。 */
    public record PublishedPoolRules(List<OpportunityPoolRule> rules) {

        public boolean isEmpty() {
            return rules.isEmpty();
        }

        /** 部门专属规则优先，其次全部门规则，均无则 null。 */
        public OpportunityPoolRule match(Long deptId) {
            return rules.stream().filter(r -> deptId != null && Objects.equals(r.getDeptId(), deptId)).findFirst()
                    .orElse(rules.stream().filter(r -> r.getDeptId() == null).findFirst().orElse(null));
        }
    }
}
