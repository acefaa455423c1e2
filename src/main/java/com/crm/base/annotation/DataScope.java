/*
 * A type-level annotation kept at runtime that names a module plus the owner and department
 * columns, for code that reads it by reflection.
 */
package com.crm.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据权限标记：模块及负责人 / 部门列。过滤由权限服务执行。
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface DataScope {

    String module();

    String ownerColumn();

    String deptColumn();
}
