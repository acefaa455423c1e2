/*
 * Static helpers for enums that implement HasValueEnum. The class cannot be instantiated.
 */
package com.crm.base.utils;

import com.crm.base.domain.enums.HasValueEnum;

import java.util.Objects;

/**
 * 枚举工具。
 */
public final class EnumUtils {

    private EnumUtils() {
    }

    /** 按存储值反查枚举常量，无匹配返回 null。 */
    public static <E extends Enum<E> & HasValueEnum<V>, V> E getByValue(Class<E> type, V value) {
        // Scans constants in declaration order and returns the first equal one. Objects.equals
        // lets a null value match a constant whose value is null.
        for (E e : type.getEnumConstants()) {
            if (Objects.equals(e.getValue(), value)) {
                return e;
            }
        }
        return null;
    }
}
