/*
 * Exercises the opportunity detail panels (related customers, follow-ups, site surveys,
 * attachments and team) through MockMvc calls under /api/opportunity, checking both the returned
 * Result and the rows left in the database. newOpp creates an opportunity whose own customer is
 * 501, the customer the follow requests also name. One test calls IOpportunitySubService directly
 * to reach the follow time, customer, survey date and engineer checks.
 */
package com.crm.opportunity;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.crm.base.domain.exception.BusinessErrorException;
import com.crm.opportunity.domain.entity.OpportunityFollow;
import com.crm.opportunity.domain.entity.OpportunitySiteSurvey;
import com.crm.opportunity.service.IOpportunitySubService;
import com.fasterxml.jackson.databind.JsonNode;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** J18–J23: the detail panels over HTTP. */
class OpportunityPanelsTest extends OpportunityTestBase {

    @Autowired
    private IOpportunitySubService subService;

    private String newOpp() throws Exception {
        return String.valueOf(createOpp("opportunityName", "面板商机", "customerId", "501", "customerName", "甲客户"));
    }

    @Test
    void customerListPutsPrimaryFirst() throws Exception {
        String id = newOpp();
        // Adds a second live (deleted 0), non-primary customer straight into the table; the list
        // must still show the creation customer 甲客户 first.
        jdbc.update("insert into opportunity_customer (id, opportunity_id, customer_id, customer_name_snapshot,"
                + " is_primary_intended, delete_key, deleted) values (1, ?, 502, '乙客户', 0, 0, 0)", id);

        assertThat(ok(get("/customer/list", "oppId", id)).findValuesAsText("customerNameSnapshot"))
                .containsExactly("甲客户", "乙客户");
    }

    @Test
    void followAddMovesAnchorForwardAndDeleteWritesOplog() throws Exception {
        String id = newOpp();
        String[] follow = {"oppId", id, "followContent", "现场拜访，确认预算", "followWay", "VISIT", "customerId", "501"};
        // The later follow time is added first and the earlier one second, so the anchor check
        // shows last_valid_follow_time takes the latest follow time, not the last one added.
        long later = ok(post("/follow/add", with(follow, "followTime", "2099-01-02 10:00:00"))).asLong();
        ok(post("/follow/add", with(follow, "followTime", "2099-01-01 10:00:00")));

        assertThat(opp(Long.parseLong(id)).get("last_valid_follow_time"))
                .isEqualTo(Timestamp.valueOf("2099-01-02 10:00:00"));
        JsonNode page = ok(post("/follow/page", "oppId", id));
        assertThat(page.path("total").asLong()).isEqualTo(2);
        // The page puts the 2099-01-02 follow first even though it was created first.
        assertThat(page.path("content").get(0).path("id").asLong()).isEqualTo(later);

        ok(post("/follow/delete", "id", String.valueOf(later)));

        assertThat(ok(post("/follow/page", "oppId", id)).path("total").asLong()).isOne();
        // Deletion is soft: the row stays, with deleted 1 and delete_key set to its own id.
        assertThat(jdbc.queryForMap("select deleted, delete_key from opportunity_follow where id = ?", later))
                .containsEntry("deleted", 1).containsEntry("delete_key", later);
        // The newest oplog entry records the delete, by USER, with the follow content as its
        // reference text.
        JsonNode log = ok(post("/oplog/page", "oppId", id)).path("content").get(0);
        assertThat(log.path("opKind").asText()).isEqualTo("ROW_DELETE");
        assertThat(log.path("bizRef").asText()).isEqualTo("现场拜访，确认预算");
        assertThat(log.path("opUserId").asLong()).isEqualTo(USER);
    }

    /**
     * Returns a copy with one more key/value pair and leaves params untouched, so both adds start
     * from the same base; 8 entries become 10.
     */
    private static String[] with(String[] params, String key, String value) {
        String[] all = Arrays.copyOf(params, params.length + 2);
        all[params.length] = key;
        all[params.length + 1] = value;
        return all;
    }

    @Test
    void followRequiresContentTimeWayAndCustomer() throws Exception {
        String id = newOpp();
        // Whitespace-only content fails like empty content, and an empty follow way fails too;
        // these refusals come back with code 500 and a message naming the field.
        assertThat(fails(post("/follow/add", "oppId", id, "followContent", " ", "followTime", "2099-01-01 10:00:00",
                "followWay", "VISIT", "customerId", "501"), 500)).contains("跟进内容");
        assertThat(fails(post("/follow/add", "oppId", id, "followContent", "x", "followTime", "2099-01-01 10:00:00",
                "followWay", "", "customerId", "501"), 500)).contains("跟进方式");
        // Neither refused add wrote a row.
        assertThat(jdbc.queryForObject("select count(*) from opportunity_follow", Long.class)).isZero();
    }

    @Test
    void serviceRefusesFollowWithoutTimeOrCustomerAndSurveyWithoutDateOrEngineer() {
        // At first both time and customer are missing and the time message wins, so time is
        // checked before customer; each survey case leaves out one field.
        OpportunityFollow follow = new OpportunityFollow();
        follow.setOppId(1L);
        follow.setFollowContent("x");
        follow.setFollowWay("VISIT");
        assertThatThrownBy(() -> subService.addFollow(follow)).isInstanceOf(BusinessErrorException.class)
                .hasMessage("跟进时间必填");
        follow.setFollowTime(LocalDateTime.now());
        assertThatThrownBy(() -> subService.addFollow(follow)).hasMessage("关联客户必填");

        OpportunitySiteSurvey survey = new OpportunitySiteSurvey();
        survey.setOppId(1L);
        survey.setEngineerUserId(7L);
        assertThatThrownBy(() -> subService.addSiteSurvey(survey)).hasMessage("勘察日期必填");
        survey.setSurveyDate(LocalDate.now());
        survey.setEngineerUserId(null);
        assertThatThrownBy(() -> subService.addSiteSurvey(survey)).hasMessage("工程师必填");
        // Summing both counts lets one assertion show that neither a follow nor a survey was
        // written.
        assertThat(jdbc.queryForObject("select count(*) from opportunity_follow", Long.class)
                + jdbc.queryForObject("select count(*) from opportunity_site_survey", Long.class)).isZero();
    }

    @Test
    void siteSurveyAddPageAndDelete() throws Exception {
        String id = newOpp();
        // Add returns the new survey id; the page gives the date back as the same yyyy-MM-dd text.
        long survey = ok(post("/site-survey/add", "oppId", id, "surveyDate", "2026-12-20", "engineerUserId", "7",
                "applyWay", "ONLINE", "surveySeq", "FIRST")).asLong();
        assertThat(ok(post("/site-survey/page", "oppId", id)).path("content").findValuesAsText("surveyDate"))
                .containsExactly("2026-12-20");

        ok(post("/site-survey/delete", "id", String.valueOf(survey)));

        assertThat(ok(post("/site-survey/page", "oppId", id)).path("total").asLong()).isZero();
    }

    @Test
    void attachmentsFilterByBizTypeAndCapFollowUpAtTen() throws Exception {
        String id = newOpp();
        long general = ok(post("/attachment/add", "oppId", id, "fileId", "1", "bizType", "OPP")).asLong();
        // Ten FOLLOW_UP attachments for bizId 77 pass and the eleventh fails with 500, while bizId
        // 78 is still accepted, so the cap counts per business id. The unfiltered list then holds
        // 1 + 10 + 1 = 12 rows.
        for (int i = 0; i < 10; i++) {
            ok(post("/attachment/add", "oppId", id, "fileId", "2", "bizType", "FOLLOW_UP", "bizId", "77"));
        }
        assertThat(fails(post("/attachment/add", "oppId", id, "fileId", "3", "bizType", "FOLLOW_UP", "bizId", "77"),
                500)).contains("最多 10");
        ok(post("/attachment/add", "oppId", id, "fileId", "3", "bizType", "FOLLOW_UP", "bizId", "78"));

        assertThat(ok(get("/attachment/list", "oppId", id, "bizType", "OPP")).findValuesAsText("fileId"))
                .containsExactly("1");
        assertThat(ok(get("/attachment/list", "oppId", id))).hasSize(12);

        // Deleting the only OPP attachment empties the OPP-filtered list.
        ok(post("/attachment/delete", "id", String.valueOf(general)));
        assertThat(ok(get("/attachment/list", "oppId", id, "bizType", "OPP"))).isEmpty();
    }

    @Test
    void teamListShowsLiveMembersOnly() throws Exception {
        String id = newOpp();
        // 李四 is live; 王五 is soft-deleted (deleted 1, delete_key 2, its own id), so only 李四 is
        // listed.
        jdbc.update("insert into opportunity_team (id, opportunity_id, user_id, user_name_snapshot, permission, delete_key,"
                + " deleted, create_time) values (1, ?, 5, '李四', 2, 0, 0, now()), (2, ?, 6, '王五', 1, 2, 1, now())", id, id);

        assertThat(ok(get("/team/list", "oppId", id)).findValuesAsText("userNameSnapshot")).containsExactly("李四");
    }
}
