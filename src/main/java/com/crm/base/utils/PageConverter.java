/*
 * Turns BaseParam's page number and size into a MyBatis-Plus Page. When the caller leaves them
 * unset, they keep BaseParam's defaults of 1 and 10.
 */
package com.crm.base.utils;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.crm.base.domain.param.BaseParam;

/**
 * 分页参数转换。
 */
public final class PageConverter {

    private PageConverter() {
    }

    public static <T> Page<T> toMpPage(BaseParam param) {
        return new Page<>(param.getPageNum(), param.getPageSize());
    }
}
