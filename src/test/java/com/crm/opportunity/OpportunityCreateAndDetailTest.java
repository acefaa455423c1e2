/*
 * Integration tests for creating, reading and editing opportunities over HTTP, and for lead
 * conversion and project conversion called through their ports. Tests drive requests with the base
 * class helpers and check stored rows with jdbc. They rely on seed data such as published stage
 * template 2 with first node 201 and leads 1001 and 1002. Refusals are expected as code 500 with a
 * message fragment.
 */
package com.crm.opportunity;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.crm.lead.port.outbound.CreateOpportunityCmd;
import com.crm.lead.port.outbound.OpportunityCreationException;
import com.crm.lead.port.outbound.OpportunityCreationPort;
import com.crm.opportunity.port.inbound.ConvertToProjectCmd;
import com.crm.opportunity.port.inbound.OpportunityConvertException;
import com.crm.opportunity.port.inbound.OpportunityConvertPort;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** J1–J4 over HTTP, J32 and J33 through their ports. */
class OpportunityCreateAndDetailTest extends OpportunityTestBase {

    /**
     * The lead-side port that opens opportunities, called directly instead of over HTTP.
     */
    @Autowired
    private OpportunityCreationPort creationPort;
    /**
     * The port that converts an opportunity into a project.
     */
    @Autowired
    private OpportunityConvertPort convertPort;

    /**
     * Creating as USER with an owner is expected to give stored status 2 and a creator equal to
     * the owner. It binds template 2, version V1.0, at node 201. The source is DIRECT by default,
     * an omitted oppType is stored as "", and exactly one primary-intended customer link is
     * written.
     */
    @Test
    void createOpensAdvancingOpportunityOnPublishedStageWithPrimaryCustomer() throws Exception {
        long id = createOpp("opportunityName", "园区改造", "customerId", "501", "customerName", "甲客户",
                "industryCode", "EDUCATION");

        Map<String, Object> row = opp(id);
        assertThat(row).containsEntry("opp_status", 2).containsEntry("owner_user_id", USER)
                .containsEntry("creator_user_id", USER).containsEntry("stage_template_id", 2L)
                .containsEntry("stage_template_version", "V1.0").containsEntry("current_stage_id", 201L)
                .containsEntry("opp_source", "DIRECT").containsEntry("opp_type", "")
                .containsEntry("primary_customer_id", 501L).containsEntry("primary_customer_name_snapshot", "甲客户");
        // Both times are set because the opportunity has an owner at creation.
        assertThat(row.get("claim_time")).isNotNull();
        assertThat(row.get("last_valid_follow_time")).isNotNull();
        assertThat(jdbc.queryForMap("select customer_id, is_primary_intended, customer_name_snapshot"
                + " from opportunity_customer where opportunity_id = ?", id))
                .containsEntry("customer_id", 501L).containsEntry("is_primary_intended", 1)
                .containsEntry("customer_name_snapshot", "甲客户");
    }

    /**
     * Three refusals: a lead conversion with no lead, a whitespace-only name, and partyAClear 1
     * without a party A. The zero count shows that none of them left a row.
     */
    @Test
    void createRefusesLeadConvertWithoutLeadBlankNameAndUnclearPartyA() throws Exception {
        assertThat(fails(post("", "opportunityName", "x", "oppSource", "LEAD_CONVERT"), 500)).contains("关联线索");
        assertThat(fails(post("", "opportunityName", " "), 500)).contains("商机名称");
        assertThat(fails(post("", "opportunityName", "x", "partyAClear", "1"), 500)).contains("甲方");
        assertThat(jdbc.queryForObject("select count(*) from opportunity", Long.class)).isZero();
    }

    /**
     * Unpublishing template 2 leaves no version to bind. The finally block republishes it so a
     * failed assertion cannot break later tests that share the seed.
     */
    @Test
    void createWithoutPublishedStageVersionIsRefused() throws Exception {
        jdbc.update("update opportunity_stage_template set published = 0 where id = 2");
        try {
            assertThat(fails(post("", "opportunityName", "x"), 500)).contains("阶段模板");
        } finally {
            jdbc.update("update opportunity_stage_template set published = 1 where id = 2");
        }
    }

    @Test
    void convertibleLeadsLeaveOutLeadsAlreadyASource() throws Exception {
        // Before any conversion, both seeded leads are convertible, in this order.
        assertThat(ok(get("/convertible-leads")).findValuesAsText("leadName"))
                .containsExactly("杭州智慧园区改造", "南京数据中心扩容");

        // Once lead 1001 is an opportunity's source, only lead 1002 stays in the list.
        createOpp("opportunityName", "x", "oppSource", "LEAD_CONVERT", "sourceLeadId", "1001");

        JsonNode leads = ok(get("/convertible-leads"));
        assertThat(leads.findValuesAsText("id")).containsExactly("1002");
    }

    /**
     * Detail returns the stored fields by id. An id with no opportunity, 42, fails with 商机不存在.
     */
    @Test
    void detailReturnsTheOpportunityAndUnknownIdFails() throws Exception {
        long id = createOpp("opportunityName", "详情商机", "cityCode", "330100");

        JsonNode detail = ok(get("/detail", "id", String.valueOf(id)));
        assertThat(detail.path("oppName").asText()).isEqualTo("详情商机");
        assertThat(detail.path("cityCode").asText()).isEqualTo("330100");
        assertThat(fails(get("/detail", "id", "42"), 500)).contains("商机不存在");
    }

    /**
     * The second edit sends only remark, yet the name, industry and the first edit's amount
     * survive, so fields left out keep their columns. version reads 2 after the two edits.
     */
    @Test
    void secondEditAppliesAndKeepsFieldsNotSent() throws Exception {
        long id = createOpp("opportunityName", "原名", "industryCode", "EDUCATION");

        ok(post("/edit", "id", String.valueOf(id), "oppName", "新名", "projectAmount", "100"));
        ok(post("/edit", "id", String.valueOf(id), "remark", "第二次"));

        Map<String, Object> row = opp(id);
        assertThat(row).containsEntry("opp_name", "新名").containsEntry("remark", "第二次")
                .containsEntry("industry_code", "EDUCATION").containsEntry("version", 2);
        // The amount is stored with two decimals, so 100 reads back as 100.00.
        assertThat(row.get("project_amount").toString()).isEqualTo("100.00");
    }

    /**
     * Edit refuses both a request with no id and a request naming an unknown id.
     */
    @Test
    void editWithoutIdOrOfUnknownIdFails() throws Exception {
        assertThat(fails(post("/edit", "oppName", "x"), 500)).contains("id 必填");
        assertThat(fails(post("/edit", "id", "42", "oppName", "x"), 500)).contains("商机不存在");
    }

    /**
     * Sending the same command twice returns the same id and leaves one row, because lead 1002 is
     * already a source. The row carries the lead snapshots, LEAD_CONVERT as source, status 2, and
     * department 10 as both owner and origin department.
     */
    @Test
    void leadConversionOpensOnceWithLeadSnapshots() {
        CreateOpportunityCmd cmd = new CreateOpportunityCmd("线索商机", "MANUFACTURING", null, "330000", "330100",
                null, USER, 10L, 601L, "乙客户", 1002L, "南京数据中心扩容", "13800000000", "P-01");

        long id = creationPort.createOpportunity(cmd);

        assertThat(creationPort.createOpportunity(cmd)).isEqualTo(id);
        assertThat(jdbc.queryForObject("select count(*) from opportunity", Long.class)).isOne();
        assertThat(opp(id)).containsEntry("opp_source", "LEAD_CONVERT").containsEntry("source_lead_id", 1002L)
                .containsEntry("source_lead_name", "南京数据中心扩容").containsEntry("source_phone", "13800000000")
                .containsEntry("source_product_code", "P-01").containsEntry("owner_dept_id", 10L)
                .containsEntry("origin_dept_id", 10L).containsEntry("opp_status", 2);
    }

    /**
     * A command with no lead id is refused, and the port surfaces it as an
     * OpportunityCreationException that mentions the lead.
     */
    @Test
    void leadConversionRefusalBecomesPortException() {
        CreateOpportunityCmd noLead = new CreateOpportunityCmd("x", null, null, null, null, null, USER, null,
                null, null, null, null, null, null);

        assertThatThrownBy(() -> creationPort.createOpportunity(noLead))
                .isInstanceOf(OpportunityCreationException.class).hasMessageContaining("线索");
    }

    /**
     * Converting twice leaves status 5 at node 204. queryForMap throws unless exactly one row
     * matches, so both history checks also prove that the second call added no rows. Operator ids
     * are 0, and the detail JSON lists projectId before schemeCardId.
     */
    @Test
    void convertToProjectMovesToFixedNodeOnceWithHistory() throws Exception {
        long id = createOpp("opportunityName", "转项目");

        convertPort.convert(new ConvertToProjectCmd(id, 77L, 88L));
        convertPort.convert(new ConvertToProjectCmd(id, 77L, 88L));

        assertThat(opp(id)).containsEntry("opp_status", 5).containsEntry("current_stage_id", 204L);
        assertThat(jdbc.queryForMap("select from_stage_id, to_stage_id, operator_user_id from opportunity_stage_history"
                + " where opp_id = ?", id)).containsEntry("from_stage_id", 201L).containsEntry("to_stage_id", 204L)
                .containsEntry("operator_user_id", 0L);
        assertThat(jdbc.queryForMap("select op_type, from_status, to_status, op_user_id, detail"
                + " from opportunity_status_history where opp_id = ?", id))
                .containsEntry("op_type", "CONVERT").containsEntry("from_status", 2).containsEntry("to_status", 5)
                .containsEntry("op_user_id", 0L).containsEntry("detail", "{\"projectId\":88,\"schemeCardId\":77}");
    }

    /**
     * Converting an unknown id fails with 不存在, and converting a closed opportunity fails with
     * 仅推进中.
     */
    @Test
    void convertRefusesUnknownAndNotAdvancingOpportunities() throws Exception {
        long id = createOpp("opportunityName", "已关闭");
        ok(post("/close", "id", String.valueOf(id)));

        assertThatThrownBy(() -> convertPort.convert(new ConvertToProjectCmd(42L, null, null)))
                .isInstanceOf(OpportunityConvertException.class).hasMessageContaining("不存在");
        assertThatThrownBy(() -> convertPort.convert(new ConvertToProjectCmd(id, null, null)))
                .isInstanceOf(OpportunityConvertException.class).hasMessageContaining("仅推进中");
    }
}
