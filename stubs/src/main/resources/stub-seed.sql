-- Seed of the stand-in modules (see stubs/ in the README). Runs after Hibernate's DDL on every
-- start; INSERT IGNORE with fixed ids keeps it harmless when the rows already exist.

-- rule: stage template versions (V1.0 published) and their nodes; the fixed node comes last
INSERT IGNORE INTO opportunity_stage_template (id, version_no, published) VALUES
  (1, 'V0.9', 0),
  (2, 'V1.0', 1);
INSERT IGNORE INTO opportunity_stage_node (id, template_id, seq_no, stage_dict_code, custom_node_name, work_goal, is_fixed) VALUES
  (101, 1, 1, 'CONTACT', NULL, '确认客户需求', 0),
  (102, 1, 2, 'CONVERTED', NULL, NULL, 1),
  (201, 2, 1, 'CONTACT', NULL, '确认客户需求与决策链', 0),
  (202, 2, 2, 'SOLUTION', '方案交流', '完成方案宣讲并获客户认可', 0),
  (203, 2, 3, 'BIDDING', NULL, '完成投标并获中标通知', 0),
  (204, 2, 4, 'CONVERTED', '已转项目', NULL, 1);

-- rule: scheme-card template for all departments, standard and dynamic fields
INSERT IGNORE INTO opportunity_scheme_card_template (id, template_name, version_no, published, dept_id) VALUES
  (1, '标准方案卡', 'V1.0', 1, NULL);
INSERT IGNORE INTO opportunity_scheme_card_field (id, template_id, seq_no, field_key, field_name, field_type, is_required, is_visible) VALUES
  (11, 1, 1, 'bidding_form', '招标形式', 'DICT', 0, 1),
  (12, 1, 2, 'enter_stage', '介入阶段', 'DICT', 0, 1),
  (13, 1, 3, 'scheme_budget', '方案预算金额', 'AMOUNT', 1, 1),
  (14, 1, 4, 'tech_route', '技术路线', 'TEXT', 1, 1),
  (15, 1, 5, 'competitor', '竞争对手', 'TEXT', 0, 1);

-- rule: pool rule for all departments
INSERT IGNORE INTO opportunity_pool_rule (id, rule_code, version_no, auto_recycle_enabled, recycle_days, recycle_remind_enabled, remind_days, published, dept_id) VALUES
  (1, 'POOL_DEFAULT', 'V1', 1, 30, 1, 3, 1, NULL);

-- rule: regions
INSERT IGNORE INTO sys_region (id, code, name) VALUES
  (1, '330000', '浙江省'),
  (2, '330100', '杭州市'),
  (3, '320000', '江苏省'),
  (4, '320100', '南京市');

-- dict: opportunity source, industry, stage
INSERT IGNORE INTO sys_dict_item (id, dict_type, item_code, item_label) VALUES
  (1, 'opp_source', 'LEAD_CONVERT', '线索转入'),
  (2, 'opp_source', 'DIRECT', '直接创建'),
  (3, 'opp_source', 'EXHIBITION', '展会'),
  (11, 'industry', 'MANUFACTURING', '制造业'),
  (12, 'industry', 'EDUCATION', '教育'),
  (21, 'opp_stage', 'CONTACT', '初步接洽'),
  (22, 'opp_stage', 'SOLUTION', '方案沟通'),
  (23, 'opp_stage', 'BIDDING', '招投标'),
  (24, 'opp_stage', 'CONVERTED', '已转项目');

-- auth: departments
INSERT IGNORE INTO sys_dept (id, dept_name) VALUES
  (10, '华东销售一部'),
  (20, '华东销售二部');

-- lead: leads of user 1 (two convertible, one already converted) and one of user 2
INSERT IGNORE INTO crm_lead (id, lead_name, owner_user_id, lead_status) VALUES
  (1001, '杭州智慧园区改造', 1, 'FOLLOWING'),
  (1002, '南京数据中心扩容', 1, 'CLAIMED'),
  (1003, '宁波仓储自动化', 1, 'CONVERTED'),
  (1004, '苏州产线升级', 2, 'FOLLOWING');

-- preference: a saved view of user 1 (杭州 opportunities by name)
INSERT IGNORE INTO sys_saved_view (id, user_id, scope, view_name, conditions_json, sort_field, sort_direction) VALUES
  (1, 1, 'opportunity.sales', '杭州商机', '[{"field":"cityCode","operator":"eq","value":"330100"}]', 'oppName', 'asc');
