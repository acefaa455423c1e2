/*
 * Starts the Spring Boot application for the opportunity module and turns on Spring scheduling, so
 * any @Scheduled methods in the context run.
 */
package com.crm;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * 商机模块启动类。
 */
@EnableScheduling
@SpringBootApplication
public class CrmOpportunityApplication {

    public static void main(String[] args) {
        SpringApplication.run(CrmOpportunityApplication.class, args);
    }
}
