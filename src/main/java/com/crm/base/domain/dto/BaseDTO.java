/*
 * Common base for DTOs, holding only the record id with Lombok accessors.
 */
package com.crm.base.domain.dto;

import lombok.Data;

/**
 * DTO 公共字段。
 */
@Data
public class BaseDTO {

    private Long id;
}
