/*
 * Unchecked error carrying a caller-facing code. The message-only constructor uses 500, and
 * BusinessErrorAdvice turns either form into a failed Result.
 */
package com.crm.base.domain.exception;

import lombok.Getter;

/**
 * 业务错误：携带返回给调用方的错误码与提示。
 */
@Getter
public class BusinessErrorException extends RuntimeException {

    public static final int DEFAULT_CODE = 500;

    private final Integer code;

    public BusinessErrorException(String message) {
        this(DEFAULT_CODE, message);
    }

    public BusinessErrorException(Integer code, String message) {
        super(message);
        this.code = code;
    }
}
