/*
 * Response envelope. success uses code 200 and msg "success". fail takes the caller's code and
 * message and leaves data null.
 */
package com.crm.base.domain.result;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 统一响应体：code / msg / data。
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Result<T> {

    public static final int SUCCESS_CODE = 200;

    private Integer code;
    private String msg;
    private T data;

    public static <T> Result<T> success() {
        // Success with no payload, as for void endpoints, so data stays null.
        return success(null);
    }

    public static <T> Result<T> success(T data) {
        return new Result<>(SUCCESS_CODE, "success", data);
    }

    public static <T> Result<T> fail(Integer code, String msg) {
        return new Result<>(code, msg, null);
    }
}
