package com.crm.base.security;

import com.crm.base.domain.exception.BusinessErrorException;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Stand-in for the CRM sign-in service: the signed-in user is the id in request header X-User-Id.
 */
public final class SecurityUtils {

    public static final String USER_ID_HEADER = "X-User-Id";
    public static final int CODE_NOT_SIGNED_IN = 401;

    private SecurityUtils() {
    }

    /** 当前登录用户 id；未登录（缺请求头或非数字）抛业务错误。 */
    public static Long getRequiredUserId() {
        String header = null;
        if (RequestContextHolder.getRequestAttributes() instanceof ServletRequestAttributes attrs) {
            HttpServletRequest request = attrs.getRequest();
            header = request.getHeader(USER_ID_HEADER);
        }
        try {
            return Long.valueOf(header == null ? "" : header.trim());
        } catch (NumberFormatException e) {
            throw new BusinessErrorException(CODE_NOT_SIGNED_IN, "未登录");
        }
    }
}
