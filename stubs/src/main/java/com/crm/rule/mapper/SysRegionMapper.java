package com.crm.rule.mapper;

import com.crm.base.mapper.CrmBaseMapper;
import com.crm.rule.domain.entity.SysRegion;

import org.apache.ibatis.annotations.Mapper;

/**
 * Stand-in mapper of the rule module's SysRegion.
 */
@Mapper
public interface SysRegionMapper extends CrmBaseMapper<SysRegion> {
}
