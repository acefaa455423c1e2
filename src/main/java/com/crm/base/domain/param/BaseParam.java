/*
 * Paging input that defaults to page 1 with 10 rows, plus an optional keyword.
 */
package com.crm.base.domain.param;

import lombok.Data;

/**
 * 分页查询公共参数。
 */
@Data
public class BaseParam {

    private long pageNum = 1;
    private long pageSize = 10;
    private String keyword;
}
