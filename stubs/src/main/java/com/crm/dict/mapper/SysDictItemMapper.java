package com.crm.dict.mapper;

import com.crm.base.mapper.CrmBaseMapper;
import com.crm.dict.domain.entity.SysDictItem;

import org.apache.ibatis.annotations.Mapper;

/**
 * Stand-in mapper of the dict module's SysDictItem.
 */
@Mapper
public interface SysDictItemMapper extends CrmBaseMapper<SysDictItem> {
}
