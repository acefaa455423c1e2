package com.crm.auth.service;

import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the auth module's department service.
 */
public interface ISysDeptService {

    Map<Long, String> getDeptNames(Set<Long> deptIds);
}
