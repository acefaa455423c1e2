/*
 * Enums expose the value they are stored as here, and EnumUtils.getByValue searches by that value.
 */
package com.crm.base.domain.enums;

/**
 * 带存储值的枚举。
 */
public interface HasValueEnum<T> {

    T getValue();
}
