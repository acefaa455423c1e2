package com.crm.rule.service;

import com.crm.rule.domain.dto.SysRegionDTO;

import java.util.List;
import java.util.Set;

/**
 * Stand-in for the region service.
 */
public interface ISysRegionService {

    List<SysRegionDTO> listByCodes(Set<String> codes);
}
