/*
 * Registers the MyBatis-Plus interceptor chain and an insert-time field filler. The chain applies
 * optimistic locking to @Version fields, then pagination with the MariaDB dialect. The filler
 * stamps createTime when an entity is inserted.
 */
package com.crm.base.config;

import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.core.handlers.MetaObjectHandler;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.OptimisticLockerInnerInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;

import java.time.LocalDateTime;

import org.apache.ibatis.reflection.MetaObject;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * MyBatis-Plus 插件：分页（MariaDB）、乐观锁（@Version）及 createTime 插入填充。
 */
@Configuration
public class MybatisPlusConfig {

    @Bean
    public MybatisPlusInterceptor mybatisPlusInterceptor() {
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        // Inner interceptors run in the order they are added, so optimistic-lock handling comes
        // before the pagination step.
        interceptor.addInnerInterceptor(new OptimisticLockerInnerInterceptor());
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor(DbType.MARIADB));
        return interceptor;
    }

    @Bean
    public MetaObjectHandler createTimeFiller() {
        return new MetaObjectHandler() {
            @Override
            public void insertFill(MetaObject metaObject) {
                // Only fields marked for insert fill, such as BaseEntity.createTime, are touched.
                // The strict variant leaves alone a createTime the caller already set.
                strictInsertFill(metaObject, "createTime", LocalDateTime.class, LocalDateTime.now());
            }

            // Left empty, so no field is filled on update.
            @Override
            public void updateFill(MetaObject metaObject) {
            }
        };
    }
}
