/*
 * Boots the whole Spring application with MockMvc against the MariaDB database crm_test, created
 * if missing. Before each test it deletes every row of every opportunity table except the five
 * template and rule tables, which keep their seed. call, post and get send form parameters under
 * /api/opportunity with an X-User-Id header and parse the Result body; ok and fails then assert
 * its code field and return data or msg.
 */
package com.crm.opportunity;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * Runs the whole program against the local MariaDB in database crm_test; each test starts with
 * empty opportunity tables and the stand-ins' seed.
 */
@SpringBootTest(properties = "spring.datasource.url=jdbc:mariadb://localhost:3306/crm_test?createDatabaseIfNotExist=true")
@AutoConfigureMockMvc
public abstract class OpportunityTestBase {

    /**
     * The default caller; tests compare owner_user_id and op_user_id against it.
     */
    protected static final long USER = 1L;
    protected static final String API = "/api/opportunity";

    @Autowired
    protected MockMvc mvc;
    @Autowired
    protected JdbcTemplate jdbc;
    @Autowired
    protected ObjectMapper json;

    @BeforeEach
    void clearOpportunityTables() {
        // Table names are read at run time from the current schema, so any new opportunity table
        // is cleared too, while the excluded ones keep their seed rows.
        jdbc.queryForList("select table_name from information_schema.tables where table_schema = database()"
                        + " and table_name like 'opportunity%' and table_name not in"
                        + " ('opportunity_stage_template', 'opportunity_stage_node', 'opportunity_scheme_card_template',"
                        + " 'opportunity_scheme_card_field', 'opportunity_pool_rule')", String.class)
                .forEach(table -> jdbc.update("delete from " + table));
    }

    /** Calls the endpoint as the user and returns the Result body. */
    protected JsonNode call(MockHttpServletRequestBuilder request, long userId, String... params) throws Exception {
        request.header("X-User-Id", userId);
        // params are read as key/value pairs, and a trailing key without a value is skipped: five
        // entries give two parameters.
        for (int i = 0; i + 1 < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        // UTF-8 is used when the response names no charset, so Chinese messages compare correctly.
        String body = mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        return json.readTree(body);
    }

    protected JsonNode post(String path, String... params) throws Exception {
        return postAs(USER, path, params);
    }

    protected JsonNode postAs(long userId, String path, String... params) throws Exception {
        return call(MockMvcRequestBuilders.post(API + path), userId, params);
    }

    protected JsonNode get(String path, String... params) throws Exception {
        return call(MockMvcRequestBuilders.get(API + path), USER, params);
    }

    /** Data of a successful Result. */
    protected static JsonNode ok(JsonNode result) {
        // Code 200 marks success; on a mismatch the whole Result is printed in the assertion
        // message.
        assertThat(result.path("code").asInt()).as(result.toString()).isEqualTo(200);
        return result.path("data");
    }

    /** Asserts a failure Result with that code and returns its message. */
    protected static String fails(JsonNode result, int code) {
        assertThat(result.path("code").asInt()).as(result.toString()).isEqualTo(code);
        return result.path("msg").asText();
    }

    /** Creates an opportunity owned by USER through POST /api/opportunity. */
    protected long createOpp(String... params) throws Exception {
        // The empty path posts to the API root itself, which returns the new id as data.
        return ok(post("", params)).asLong();
    }

    protected Map<String, Object> opp(long id) {
        return jdbc.queryForMap("select * from opportunity where id = ?", id);
    }
}
