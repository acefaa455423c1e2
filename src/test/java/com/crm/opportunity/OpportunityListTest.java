/*
 * Integration tests, run over HTTP, for the paged list views, saved-view conditions and sorting,
 * focus and recent-visit bookkeeping, and the stage board. names and page reduce list checks to
 * the oppName values that /page returns. view inserts saved views for user 1, which the after-each
 * hook removes. Expectations rely on seeded stages, saved view 1, and dictionary, region and
 * department names.
 */
package com.crm.opportunity;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** J5–J9: the paged list views, follow and visits, and the stage board. */
class OpportunityListTest extends OpportunityTestBase {

    /**
     * Removes only saved views with id 900 and up, the ones view creates, so seeded view 1
     * survives between tests.
     */
    @AfterEach
    void dropTestViews() {
        jdbc.update("delete from sys_saved_view where id >= 900");
    }

    /**
     * Unwraps the success payload and returns oppName values in response order, so containsExactly
     * also checks ordering.
     */
    private List<String> names(JsonNode result) {
        return ok(result).path("content").findValuesAsText("oppName");
    }

    private JsonNode page(String... params) throws Exception {
        return post("/page", params);
    }

    /**
     * Setup: one opportunity owned by USER, one by user 2 that USER joins through a team row, one
     * that USER releases to the pool, and one by user 3 that USER focuses.
     */
    @Test
    void viewsSelectTheirOpportunities() throws Exception {
        createOpp("opportunityName", "我的");
        long other = ok(postAs(2L, "", "opportunityName", "同事的")).asLong();
        long pooled = createOpp("opportunityName", "公海的");
        ok(post("/release-pool", "id", String.valueOf(pooled), "poolReason", "MANUAL_RELEASE"));
        long followed = ok(postAs(3L, "", "opportunityName", "关注的")).asLong();
        ok(post("/focus", "oppId", String.valueOf(followed)));
        jdbc.update("insert into opportunity_team (id, opportunity_id, user_id, permission, delete_key, deleted)"
                + " values (1, ?, ?, 1, 0, 0)", other, USER);

        // The default view matches MINE, lowercase "mine" is accepted, and the released
        // opportunity no longer shows in USER's own view.
        assertThat(names(page())).containsExactly("我的");
        assertThat(names(page("viewType", "mine"))).containsExactly("我的");
        assertThat(names(page("viewType", "PARTICIPATED"))).containsExactly("同事的");
        assertThat(names(page("viewType", "FOLLOWED"))).containsExactly("关注的");
        // The pool view filters on pool reason, so OVERDUE_RECYCLE finds nothing.
        assertThat(names(page("viewType", "PUBLIC_POOL", "poolReason", "MANUAL_RELEASE"))).containsExactly("公海的");
        assertThat(names(page("viewType", "PUBLIC_POOL", "poolReason", "OVERDUE_RECYCLE"))).isEmpty();
        // MANAGE sees all four. With pageSize 3 the total still reports 4, because it counts every
        // match, not only the rows on the page.
        assertThat(names(page("viewType", "MANAGE"))).containsExactlyInAnyOrder("我的", "同事的", "公海的", "关注的");
        assertThat(ok(page("viewType", "MANAGE", "pageSize", "3")).path("total").asLong()).isEqualTo(4);
    }

    /**
     * One opportunity is paused (status 3) and the other is moved to stage 202, which gives
     * distinct status and stage values to filter on.
     */
    @Test
    void filtersAndKeywordNarrowTheView() throws Exception {
        long advancing = createOpp("opportunityName", "甲项目", "customerName", "华星客户", "customerId", "1");
        long paused = createOpp("opportunityName", "乙项目", "partyA", "华星集团", "partyAClear", "1");
        ok(post("/pause", "id", String.valueOf(paused)));
        ok(post("/stage/switch", "oppId", String.valueOf(advancing), "toStageId", "202"));

        assertThat(names(page("statusIn", "3"))).containsExactly("乙项目");
        // statusIn takes a comma-separated list, so 2,3 matches both the advancing and the paused
        // opportunity.
        assertThat(names(page("statusIn", "2,3"))).hasSize(2);
        assertThat(names(page("currentStageId", "202"))).containsExactly("甲项目");
        assertThat(names(page("ownerUserId", "2"))).isEmpty();
        // The keyword is trimmed. It matches the customer name on one row and party A on the
        // other, while 集团 appears only in party A.
        assertThat(names(page("keyword", " 华星 "))).containsExactlyInAnyOrder("甲项目", "乙项目");
        assertThat(names(page("keyword", "集团"))).containsExactly("乙项目");
    }

    /**
     * Builds one opportunity with a focus, stage 202, a follow-up and a scheme card, then checks
     * the list row's derived and dictionary display fields.
     */
    @Test
    void pageFillsDisplayFields() throws Exception {
        long id = createOpp("opportunityName", "展示商机", "customerId", "501", "customerName", "甲客户",
                "oppSource", "EXHIBITION", "industryCode", "MANUFACTURING", "provinceCode", "330000", "cityCode", "330100");
        // Department 10 is set by SQL so that ownerDeptName has a value to resolve.
        jdbc.update("update opportunity set owner_dept_id = 10 where id = ?", id);
        ok(post("/focus", "oppId", String.valueOf(id)));
        ok(post("/stage/switch", "oppId", String.valueOf(id), "toStageId", "202"));
        ok(post("/follow/add", "oppId", String.valueOf(id), "followContent", "拜访", "followTime", "2026-12-01 09:30:00",
                "followWay", "VISIT", "customerId", "501"));
        ok(post("/scheme-card/save", "oppId", String.valueOf(id), "customerId", "501", "templateId", "1",
                "schemeBudget", "8000"));

        JsonNode dto = ok(page()).path("content").get(0);
        assertThat(dto.path("followed").asBoolean()).isTrue();
        // Stay days are zero right after the stage switch.
        assertThat(dto.path("stageStayDays").asLong()).isZero();
        assertThat(dto.path("lastFollowTime").asText()).isEqualTo("2026-12-01T09:30:00");
        assertThat(dto.path("schemeCardStatus").asInt()).isEqualTo(1);
        assertThat(dto.path("schemeBudget").decimalValue()).isEqualByComparingTo("8000");
        assertThat(dto.path("oppSourceName").asText()).isEqualTo("展会");
        assertThat(dto.path("industryName").asText()).isEqualTo("制造业");
        assertThat(dto.path("ownerDeptName").asText()).isEqualTo("华东销售一部");
        assertThat(dto.path("provinceName").asText()).isEqualTo("浙江省");
        assertThat(dto.path("cityName").asText()).isEqualTo("杭州市");
        // At stage 202 the row shows both its own stage name and the next node's name.
        assertThat(dto.path("currentStageName").asText()).isEqualTo("方案交流");
        assertThat(dto.path("nextStageName").asText()).isEqualTo("招投标");
    }

    /**
     * Saved view 1 returns the two 330100 rows with A first. The unknown view id 404 applies no
     * conditions. View conditions combine with viewType and keyword.
     */
    @Test
    void savedViewAppliesItsConditionsAndSort() throws Exception {
        createOpp("opportunityName", "B杭州", "cityCode", "330100");
        createOpp("opportunityName", "A杭州", "cityCode", "330100", "partyA", "甲方");
        createOpp("opportunityName", "C南京", "cityCode", "320100");

        assertThat(names(page("savedViewId", "1"))).containsExactly("A杭州", "B杭州");
        assertThat(names(page("savedViewId", "404"))).hasSize(3);
        assertThat(names(page("savedViewId", "1", "viewType", "MINE", "keyword", "B"))).containsExactly("B杭州");

        // Each helper view holds one condition. ne, contains, notContains, isEmpty and isNotEmpty
        // narrow the rows, and a null partyA counts as empty.
        assertThat(names(page("savedViewId", view(901, "cityCode", "ne", "330100")))).containsExactly("C南京");
        assertThat(names(page("savedViewId", view(902, "oppName", "contains", "杭")))).hasSize(2);
        assertThat(names(page("savedViewId", view(903, "oppName", "notContains", "杭")))).containsExactly("C南京");
        assertThat(names(page("savedViewId", view(904, "partyA", "isEmpty", null)))).hasSize(2);
        assertThat(names(page("savedViewId", view(905, "partyA", "isNotEmpty", null)))).containsExactly("A杭州");
        // These three conditions are expected to leave all rows: eq with an empty value, eq on
        // remark, and startsWith.
        assertThat(names(page("savedViewId", view(906, "partyA", "eq", "")))).hasSize(3);
        assertThat(names(page("savedViewId", view(907, "remark", "eq", "x")))).hasSize(3);
        assertThat(names(page("savedViewId", view(908, "oppName", "startsWith", "A")))).hasSize(3);
        // Giving view 902 a sort field and direction puts B before A.
        jdbc.update("update sys_saved_view set sort_field = 'oppName', sort_direction = 'desc' where id = 902");
        assertThat(names(page("savedViewId", "902"))).containsExactly("B杭州", "A杭州");
    }

    /**
     * Inserts a saved view for user 1 in scope opportunity.sales whose conditions_json is a
     * one-element array. A null value is written as JSON null. Returns the id as a string for the
     * savedViewId parameter.
     */
    private String view(long id, String field, String operator, String value) {
        String condition = json.createArrayNode()
                .add(json.createObjectNode().put("field", field).put("operator", operator).put("value", value))
                .toString();
        jdbc.update("insert into sys_saved_view (id, user_id, scope, conditions_json, deleted) values (?, 1, 'opportunity.sales', ?, 0)",
                id, condition);
        return String.valueOf(id);
    }

    /**
     * Repeated focus, and a batch that overlaps an earlier focus, still leave one row per
     * opportunity, two in total. Unfocusing twice succeeds, and only B remains followed.
     */
    @Test
    void focusAndUnfocusAreIdempotent() throws Exception {
        long a = createOpp("opportunityName", "A");
        long b = createOpp("opportunityName", "B");

        ok(post("/focus", "oppId", String.valueOf(a)));
        ok(post("/focus", "oppId", String.valueOf(a)));
        ok(post("/focus-batch", "ids", a + "," + b));
        assertThat(jdbc.queryForObject("select count(*) from opportunity_focus where user_id = 1", Long.class))
                .isEqualTo(2);

        ok(post("/unfocus", "oppId", String.valueOf(a)));
        ok(post("/unfocus", "oppId", String.valueOf(a)));
        assertThat(names(page("viewType", "FOLLOWED"))).containsExactly("B");
    }

    /**
     * Visit times are backdated by SQL so the RECENT order is known: B, visited one hour ago,
     * comes before A, visited two hours ago.
     */
    @Test
    void viewTouchKeepsOneRowAndRecentListsNewestVisitFirst() throws Exception {
        long a = createOpp("opportunityName", "A");
        long b = createOpp("opportunityName", "B");
        createOpp("opportunityName", "未访问");
        ok(post("/view-touch", "oppId", String.valueOf(a)));
        ok(post("/view-touch", "oppId", String.valueOf(b)));
        jdbc.update("update opportunity_view_log set last_view_time = ? where opportunity_id = ?",
                LocalDateTime.now().minusHours(2), a);
        jdbc.update("update opportunity_view_log set last_view_time = ? where opportunity_id = ?",
                LocalDateTime.now().minusHours(1), b);
        assertThat(names(page("viewType", "RECENT"))).containsExactly("B", "A");

        // Touching A again updates its existing row instead of adding one, which moves A first.
        ok(post("/view-touch", "oppId", String.valueOf(a)));

        assertThat(jdbc.queryForObject("select count(*) from opportunity_view_log", Long.class)).isEqualTo(2);
        assertThat(names(page("viewType", "RECENT"))).containsExactly("A", "B");
        // The keyword also filters RECENT. User 2 has no visits and sees nothing, and the
        // untouched opportunity never appears.
        assertThat(names(page("viewType", "RECENT", "keyword", "B"))).containsExactly("B");
        assertThat(names(postAs(2L, "/page", "viewType", "RECENT"))).isEmpty();
    }

    /**
     * A and B stay at 201 with amounts 100 and 50.5, C moves to 203, and the fourth opportunity is
     * paused at 201.
     */
    @Test
    void boardSummarizesAndListsAdvancingOpportunitiesByStage() throws Exception {
        long a = createOpp("opportunityName", "A");
        long b = createOpp("opportunityName", "B");
        long c = createOpp("opportunityName", "C");
        long paused = createOpp("opportunityName", "暂缓");
        ok(post("/edit", "id", String.valueOf(a), "projectAmount", "100"));
        ok(post("/edit", "id", String.valueOf(b), "projectAmount", "50.5"));
        ok(post("/stage/switch", "oppId", String.valueOf(c), "toStageId", "203"));
        ok(post("/pause", "id", String.valueOf(paused)));

        JsonNode summary = ok(post("/board/stage-summary", "stageTemplateId", "2"));
        // Only two stages appear: 201 counts A and B with a total of 150.5, and 203 counts C. The
        // paused opportunity is not counted. Template 1 yields an empty summary.
        assertThat(summary).hasSize(2);
        for (JsonNode stage : summary) {
            if (stage.path("stageId").asLong() == 201) {
                assertThat(stage.path("count").asInt()).isEqualTo(2);
                assertThat(stage.path("totalAmount").decimalValue()).isEqualByComparingTo("150.5");
            } else {
                assertThat(stage.path("stageId").asLong()).isEqualTo(203);
                assertThat(stage.path("count").asInt()).isEqualTo(1);
            }
        }
        assertThat(ok(post("/board/stage-summary", "stageTemplateId", "1"))).isEmpty();

        assertThat(ok(post("/board/cards", "stageId", "201")).findValuesAsText("oppName"))
                .containsExactlyInAnyOrder("A", "B");
        // With two cards at 201, offset 1 and limit 5 leave one card.
        assertThat(ok(post("/board/cards", "stageId", "201", "offset", "1", "limit", "5"))).hasSize(1);
    }
}
