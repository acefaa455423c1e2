package com.crm.preference.mapper;

import com.crm.base.mapper.CrmBaseMapper;
import com.crm.preference.domain.entity.SysSavedView;

import org.apache.ibatis.annotations.Mapper;

/**
 * Stand-in mapper of the preference module's SysSavedView.
 */
@Mapper
public interface SysSavedViewMapper extends CrmBaseMapper<SysSavedView> {
}
