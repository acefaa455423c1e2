/*
 * Page payload built from a MyBatis-Plus IPage. Its records can be mapped to another type while
 * the total and paging numbers carry over.
 */
package com.crm.base.domain.result;

import com.baomidou.mybatisplus.core.metadata.IPage;

import java.util.List;
import java.util.function.Function;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 统一分页结构：当前页数据 + 总数 + 页码 + 每页大小。
 */
@Data
@NoArgsConstructor
public class PageResult<T> {

    private List<T> content;
    private long total;
    private long pageNum;
    private long pageSize;

    /**
     * pageNum takes the page's current index and pageSize its size, as IPage reports them.
     */
    public PageResult(IPage<T> page) {
        this.content = page.getRecords();
        this.total = page.getTotal();
        this.pageNum = page.getCurrent();
        this.pageSize = page.getSize();
    }

    /** 仅转换当前页数据，分页数字保持不变。 */
    public <R> PageResult<R> convert(Function<T, R> mapper) {
        PageResult<R> result = new PageResult<>();
        // content must be non-null here. Mapping keeps the row order, and toList yields an
        // unmodifiable list.
        result.setContent(content.stream().map(mapper).toList());
        result.setTotal(total);
        result.setPageNum(pageNum);
        result.setPageSize(pageSize);
        return result;
    }
}
