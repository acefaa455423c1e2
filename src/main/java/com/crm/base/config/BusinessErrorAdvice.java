/*
 * Catches any BusinessErrorException that escapes a REST controller and returns a Result whose
 * code and msg come from the exception and whose data is null.
 */
package com.crm.base.config;

import com.crm.base.domain.exception.BusinessErrorException;
import com.crm.base.domain.result.Result;

import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * 业务错误转为 Result 失败体（错误码 + 提示）返回调用方。
 */
@RestControllerAdvice
public class BusinessErrorAdvice {

    @ExceptionHandler(BusinessErrorException.class)
    public Result<Void> onBusinessError(BusinessErrorException e) {
        return Result.fail(e.getCode(), e.getMessage());
    }
}
