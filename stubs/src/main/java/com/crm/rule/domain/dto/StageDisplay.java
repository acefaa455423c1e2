package com.crm.rule.domain.dto;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Stand-in for the rule module's stage display names: the node's name and the next node's name.
 */
@Data
@AllArgsConstructor
public class StageDisplay {

    private String currentStageName;
    private String nextStageName;
}
