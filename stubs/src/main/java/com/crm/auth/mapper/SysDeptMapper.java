package com.crm.auth.mapper;

import com.crm.base.mapper.CrmBaseMapper;
import com.crm.auth.domain.entity.SysDept;

import org.apache.ibatis.annotations.Mapper;

/**
 * Stand-in mapper of the auth module's SysDept.
 */
@Mapper
public interface SysDeptMapper extends CrmBaseMapper<SysDept> {
}
