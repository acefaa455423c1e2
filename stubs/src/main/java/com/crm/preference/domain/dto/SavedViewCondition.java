package com.crm.preference.domain.dto;

/**
 * Stand-in for the preference module's saved-view condition.
 */
public record SavedViewCondition(String field, String operator, String value) {
}
