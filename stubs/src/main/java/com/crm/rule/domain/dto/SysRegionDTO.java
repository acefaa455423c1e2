package com.crm.rule.domain.dto;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Stand-in for the region DTO: GB/T 2260 code and name.
 */
@Data
@AllArgsConstructor
public class SysRegionDTO {

    private String code;
    private String name;
}
