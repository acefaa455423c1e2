/*
 * Tests scheme cards (selectable templates, save, list, detail and submit) and stage progress,
 * switching and history over HTTP against the seeded template and stage tables. newOpp stores the
 * new id in the opp field that save reads, so each test calls it first; save always sends customer
 * 501, the opportunity's own customer. Refusals are told apart by the 660xx Result codes asserted
 * through fails, and by fragments their messages must contain.
 */
package com.crm.opportunity;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/** J10–J14 scheme cards and J15–J17 stages over HTTP. */
class OpportunitySchemeCardAndStageTest extends OpportunityTestBase {

    /**
     * Set by newOpp; JUnit's default per-test instance keeps it from carrying over between tests.
     */
    private long opp;

    private long newOpp() throws Exception {
        opp = createOpp("opportunityName", "方案商机", "customerId", "501", "customerName", "甲客户");
        return opp;
    }

    /**
     * Prepends oppId and customerId 501 to the caller's pairs, so save("templateId", "1") sends
     * six entries; passing "id" turns the call into an update of that card.
     */
    private JsonNode save(String... params) throws Exception {
        String[] all = new String[params.length + 4];
        all[0] = "oppId";
        all[1] = String.valueOf(opp);
        all[2] = "customerId";
        all[3] = "501";
        System.arraycopy(params, 0, all, 4, params.length);
        return post("/scheme-card/save", all);
    }

    @Test
    void cardIsCreatedListedAndShownWithTemplateFields() throws Exception {
        newOpp();
        // Only the one seeded template is selectable.
        assertThat(ok(get("/scheme-card/selectable-templates", "oppId", String.valueOf(opp))).findValuesAsText("templateName"))
                .containsExactly("标准方案卡");

        // A budget written as 1E+5 is accepted and later shown as 100000.00; the empty competitor
        // value comes back as JSON null.
        long card = ok(save("templateId", "1", "biddingForm", "PUBLIC", "schemeBudget", "1E+5",
                "valuesJson", "[{\"fieldKey\":\"tech_route\",\"fieldValue\":\"私有云\"},{\"fieldKey\":\"competitor\",\"fieldValue\":\"\"}]"))
                .asLong();

        JsonNode list = ok(get("/scheme-card/list", "oppId", String.valueOf(opp)));
        assertThat(list).hasSize(1);
        assertThat(list.get(0).path("customerNameSnapshot").asText()).isEqualTo("甲客户");
        assertThat(list.get(0).path("cardStatus").asInt()).isEqualTo(1);
        assertThat(list.get(0).path("editable").asBoolean()).isTrue();
        assertThat(list.get(0).path("templateVersion").asText()).isEqualTo("V1.0");

        JsonNode fields = ok(get("/scheme-card/detail", "id", String.valueOf(card))).path("fields");
        // Detail lists the card's own fields (bidding_form, enter_stage, scheme_budget) before the
        // template fields, and includes enter_stage although it was never sent.
        assertThat(fields.findValuesAsText("fieldKey"))
                .containsExactly("bidding_form", "enter_stage", "scheme_budget", "tech_route", "competitor");
        assertThat(fields.get(0).path("fieldValue").asText()).isEqualTo("PUBLIC");
        assertThat(fields.get(2).path("fieldValue").asText()).isEqualTo("100000.00");
        assertThat(fields.get(3).path("fieldValue").asText()).isEqualTo("私有云");
        assertThat(fields.get(4).path("fieldValue").isNull()).isTrue();
    }

    @Test
    void unknownOpportunityOrCardFails() throws Exception {
        // An unknown opportunity gives 66002 and an unknown card 66008.
        fails(get("/scheme-card/list", "oppId", "42"), 66002);
        fails(get("/scheme-card/detail", "id", "42"), 66008);
    }

    @Test
    void saveRejectsInvalidInputWith66007() throws Exception {
        newOpp();
        // Each call breaks one rule: a customer not on the opportunity, malformed JSON, an unknown
        // field key named in the message, a card field sent in valuesJson, unavailable template
        // 99, or no templateId. All give 66007.
        assertThat(fails(post("/scheme-card/save", "oppId", String.valueOf(opp), "customerId", "999", "templateId", "1"),
                66007)).contains("关联客户");
        assertThat(fails(save("templateId", "1", "valuesJson", "{bad"), 66007)).contains("JSON");
        assertThat(fails(save("templateId", "1", "valuesJson", "[{\"fieldKey\":\"nope\",\"fieldValue\":\"1\"}]"), 66007))
                .contains("nope");
        assertThat(fails(save("templateId", "1", "valuesJson", "[{\"fieldKey\":\"scheme_budget\",\"fieldValue\":\"1\"}]"),
                66007)).contains("主表字段");
        assertThat(fails(save("templateId", "99"), 66007)).contains("模板版本不可用");
        assertThat(fails(save(), 66007)).contains("templateId");
        // None of the refused saves wrote a card.
        assertThat(jdbc.queryForObject("select count(*) from opportunity_scheme_card", Long.class)).isZero();
    }

    @Test
    void secondCardForCustomerAndEditOfPushedCardAreRefused() throws Exception {
        newOpp();
        long card = ok(save("templateId", "1")).asLong();

        // A second card for the same customer without an id is refused with 66009.
        fails(save("templateId", "1"), 66009);

        // Updating by id stores the budget 300 as 300.00; queryForObject requires exactly one
        // value row, the competitor value just sent.
        ok(save("id", String.valueOf(card), "schemeBudget", "300", "valuesJson", "[{\"fieldKey\":\"competitor\",\"fieldValue\":\"甲\"}]"));
        assertThat(jdbc.queryForObject("select scheme_budget from opportunity_scheme_card where id = ?", String.class, card))
                .isEqualTo("300.00");
        assertThat(jdbc.queryForObject("select field_value from opportunity_scheme_card_value where card_id = ?",
                String.class, card)).isEqualTo("甲");

        // With card_status forced to 3, both save and submit are refused with 66010.
        jdbc.update("update opportunity_scheme_card set card_status = 3 where id = ?", card);
        fails(save("id", String.valueOf(card), "schemeBudget", "1"), 66010);
        fails(post("/scheme-card/submit", "id", String.valueOf(card)), 66010);
    }

    @Test
    void submitChecksRequiredFieldsThenSubmitsOnce() throws Exception {
        newOpp();
        long card = ok(save("templateId", "1")).asLong();

        // Submit names every missing required field in one message and leaves the card
        // unsubmitted.
        assertThat(fails(post("/scheme-card/submit", "id", String.valueOf(card)), 66007))
                .isEqualTo("提交前请填写必填字段：方案预算金额、技术路线");

        // A budget of 0 counts as filled.
        ok(save("id", String.valueOf(card), "schemeBudget", "0", "valuesJson", "[{\"fieldKey\":\"tech_route\",\"fieldValue\":\"混合云\"}]"));
        ok(post("/scheme-card/submit", "id", String.valueOf(card)));
        // A repeated submit still succeeds and the status stays 2.
        ok(post("/scheme-card/submit", "id", String.valueOf(card)));
        assertThat(jdbc.queryForObject("select card_status from opportunity_scheme_card where id = ?", Integer.class, card))
                .isEqualTo(2);
    }

    @Test
    void progressMarksNodesAroundTheCurrentOne() throws Exception {
        newOpp();
        // Switching to 202 makes it the second of four nodes: the first is COMPLETED and the rest
        // are PENDING, and the last node is the fixed one.
        ok(post("/stage/switch", "oppId", String.valueOf(opp), "toStageId", "202"));

        JsonNode progress = ok(get("/stage/progress", "oppId", String.valueOf(opp)));
        assertThat(progress.path("currentWorkGoal").asText()).isEqualTo("完成方案宣讲并获客户认可");
        assertThat(progress.path("nodes").findValuesAsText("nodeState"))
                .containsExactly("COMPLETED", "CURRENT", "PENDING", "PENDING");
        assertThat(progress.path("nodes").get(3).path("isFixed").asInt()).isEqualTo(1);
    }

    @Test
    void switchWritesHistoryAndHistoryListsNewestFirst() throws Exception {
        newOpp();
        ok(post("/stage/switch", "oppId", String.valueOf(opp), "toStageId", "203", "remark", "跳过方案"));
        // Moving the first history row back an hour makes its order against later rows independent
        // of rows written in the same second; only the two given remarks are expected, newest
        // first.
        jdbc.update("update opportunity_stage_history set operate_time = operate_time - interval 1 hour");
        ok(post("/stage/switch", "oppId", String.valueOf(opp), "toStageId", "203"));
        ok(post("/stage/switch", "oppId", String.valueOf(opp), "toStageId", "201", "remark", "回退"));

        assertThat(opp(opp)).containsEntry("current_stage_id", 201L);
        JsonNode history = ok(get("/stage/history", "oppId", String.valueOf(opp)));
        assertThat(history.findValuesAsText("remark")).containsExactly("回退", "跳过方案");
        assertThat(history.get(0).path("fromStageId").asLong()).isEqualTo(203);
        assertThat(history.get(0).path("operatorUserId").asLong()).isEqualTo(USER);
    }

    @Test
    void switchRefusesFixedOrForeignNodeAndNotAdvancingOpportunity() throws Exception {
        newOpp();
        // The fixed node 204, node 101 of another template version and the missing node 999 are
        // each refused with 66006.
        assertThat(fails(post("/stage/switch", "oppId", String.valueOf(opp), "toStageId", "204"), 66006)).contains("固定节点");
        assertThat(fails(post("/stage/switch", "oppId", String.valueOf(opp), "toStageId", "101"), 66006)).contains("版本");
        assertThat(fails(post("/stage/switch", "oppId", String.valueOf(opp), "toStageId", "999"), 66006)).contains("不存在");
        // Once paused, the opportunity is no longer advancing, and a switch fails with 66005.
        ok(post("/pause", "id", String.valueOf(opp)));
        fails(post("/stage/switch", "oppId", String.valueOf(opp), "toStageId", "202"), 66005);
        // No refused switch wrote a history row.
        assertThat(jdbc.queryForObject("select count(*) from opportunity_stage_history", Long.class)).isZero();
    }
}
