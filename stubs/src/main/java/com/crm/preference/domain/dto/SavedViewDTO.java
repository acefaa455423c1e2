package com.crm.preference.domain.dto;

import java.util.List;

/**
 * Stand-in for the preference module's saved view.
 */
public record SavedViewDTO(String viewId, List<SavedViewCondition> conditions, String sortField, String sortDirection) {
}
