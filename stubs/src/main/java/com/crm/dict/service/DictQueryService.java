package com.crm.dict.service;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.crm.dict.domain.entity.SysDictItem;
import com.crm.dict.mapper.SysDictItemMapper;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * Stand-in for the dictionary module's query service: code → label of one dictionary type.
 */
@Service
@RequiredArgsConstructor
public class DictQueryService {

    private final SysDictItemMapper itemMapper;

    /** null / 空白 code 跳过；无匹配的 code 不出现在结果中。 */
    public Map<String, String> getNames(String dictType, Set<String> codes) {
        Set<String> wanted = codes == null ? Set.of()
                : codes.stream().filter(StrUtil::isNotBlank).collect(Collectors.toSet());
        if (wanted.isEmpty()) {
            return Map.of();
        }
        return itemMapper.selectList(new LambdaQueryWrapper<SysDictItem>()
                        .eq(SysDictItem::getDictType, dictType)
                        .in(SysDictItem::getItemCode, wanted))
                .stream()
                .collect(Collectors.toMap(SysDictItem::getItemCode, SysDictItem::getItemLabel, (a, b) -> a));
    }
}
