/*
 * Drives the opportunity status transitions (release to pool, claim, assign, pause and resume,
 * close and reopen, handover) over HTTP, checking the opportunity row and the newest status
 * history row. As the assertions show, status 1 is in the pool, 2 advancing, 3 paused and 4
 * closed. advancing and inPool build the starting states, and lastHistory reads the history row
 * with the highest id.
 */
package com.crm.opportunity;

import static org.assertj.core.api.Assertions.assertThat;

import java.sql.Timestamp;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** J24–J31: the status transitions over HTTP, each with its status history row. */
class OpportunityTransitionTest extends OpportunityTestBase {

    private long advancing() throws Exception {
        return createOpp("opportunityName", "流转商机");
    }

    private long inPool() throws Exception {
        long id = advancing();
        ok(post("/release-pool", "id", String.valueOf(id), "poolReason", "MANUAL_RELEASE"));
        return id;
    }

    /**
     * Ordering by id rather than by time keeps rows written in the same second apart.
     */
    private Map<String, Object> lastHistory(long id) {
        return jdbc.queryForMap("select op_type, from_status, to_status, op_user_id, detail from opportunity_status_history"
                + " where opp_id = ? order by id desc limit 1", id);
    }

    @Test
    void releaseToPoolClearsOwnerAndKeepsReason() throws Exception {
        long id = inPool();

        assertThat(opp(id)).containsEntry("opp_status", 1).containsEntry("owner_user_id", null)
                .containsEntry("claim_time", null).containsEntry("pool_reason", "MANUAL_RELEASE");
        // detail records the reason and the previous owner, USER.
        assertThat(lastHistory(id)).containsEntry("op_type", "RELEASE").containsEntry("from_status", 2)
                .containsEntry("to_status", 1)
                .containsEntry("detail", "{\"poolReason\":\"MANUAL_RELEASE\",\"ownerUserIdBefore\":1}");
    }

    @Test
    void claimAndClaimBatchMakeCallerTheOwner() throws Exception {
        long first = inPool();
        long second = inPool();

        // User 5 claims a pool opportunity released by USER and becomes its owner, with department
        // 20; claim-batch takes ids as one comma-separated string, here a single id.
        ok(postAs(5L, "/claim", "id", String.valueOf(first), "ownerDeptId", "20"));
        ok(post("/claim-batch", "ids", second + ""));

        assertThat(opp(first)).containsEntry("opp_status", 2).containsEntry("owner_user_id", 5L)
                .containsEntry("owner_dept_id", 20L);
        assertThat(opp(second)).containsEntry("opp_status", 2).containsEntry("owner_user_id", USER);
        assertThat(lastHistory(first)).containsEntry("op_type", "CLAIM").containsEntry("op_user_id", 5L);
    }

    @Test
    void transitionFromWrongStateFailsWith66003AndWritesNothing() throws Exception {
        // On an advancing opportunity, claim, assign, resume and reopen are refused; after close,
        // pause, release, a second close and handover are refused. Every refusal uses 66003.
        long id = advancing();

        fails(post("/claim", "id", String.valueOf(id)), 66003);
        fails(post("/assign", "id", String.valueOf(id), "userId", "9"), 66003);
        fails(post("/resume", "id", String.valueOf(id)), 66003);
        fails(post("/reopen", "id", String.valueOf(id)), 66003);
        ok(post("/close", "id", String.valueOf(id)));
        fails(post("/pause", "id", String.valueOf(id)), 66003);
        fails(post("/release-pool", "id", String.valueOf(id)), 66003);
        fails(post("/close", "id", String.valueOf(id)), 66003);
        fails(post("/handover", "id", String.valueOf(id), "expectedOwnerUserId", "1", "newOwnerUserId", "2"), 66003);

        // Only the close wrote a history row, so creation itself writes none.
        assertThat(jdbc.queryForObject("select count(*) from opportunity_status_history where opp_id = ?",
                Long.class, id)).isOne();
        // An unknown id gives 66002 instead of a state error.
        fails(post("/close", "id", "42"), 66002);
    }

    @Test
    void assignAndAssignBatchGiveOwnershipToTheUser() throws Exception {
        long first = inPool();
        long second = inPool();

        // USER assigns to 7, so the history row names USER as operator and 7 in detail.
        ok(post("/assign", "id", String.valueOf(first), "userId", "7", "ownerNameSnapshot", "张三"));
        ok(post("/assign-batch", "ids", String.valueOf(second), "userId", "8"));

        assertThat(opp(first)).containsEntry("opp_status", 2).containsEntry("owner_user_id", 7L)
                .containsEntry("owner_name_snapshot", "张三");
        assertThat(opp(second)).containsEntry("owner_user_id", 8L);
        assertThat(lastHistory(first)).containsEntry("op_type", "ASSIGN").containsEntry("op_user_id", USER)
                .containsEntry("detail", "{\"assignToUserId\":7}");
    }

    @Test
    void pauseThenResumeClearsPauseFieldsAndShiftsFollowAnchor() throws Exception {
        long id = advancing();
        // All three pause fields are stored, and detail repeats them with the date as yyyy-MM-dd
        // text.
        ok(post("/pause", "id", String.valueOf(id), "pauseReason", "BUDGET",
                "pauseExpectedRestartDate", "2027-03-01", "pauseRemark", "等预算"));
        assertThat(opp(id)).containsEntry("opp_status", 3).containsEntry("pause_reason", "BUDGET")
                .containsEntry("pause_remark", "等预算");
        assertThat(lastHistory(id).get("detail")).isEqualTo(
                "{\"pauseReason\":\"BUDGET\",\"pauseExpectedRestartDate\":\"2027-03-01\",\"pauseRemark\":\"等预算\"}");

        // The anchor 2026-01-01 10:00 and a pause_time five days back are written directly; resume
        // then moves the anchor forward by the paused span, to about 2026-01-06 10:00. The
        // one-minute tolerance covers the gap between the clock used here and the one used at
        // resume.
        LocalDateTime anchor = LocalDateTime.of(2026, 1, 1, 10, 0);
        jdbc.update("update opportunity set last_valid_follow_time = ?, pause_time = ? where id = ?",
                anchor, LocalDateTime.now().minusDays(5), id);
        ok(post("/resume", "id", String.valueOf(id)));

        Map<String, Object> row = opp(id);
        assertThat(row).containsEntry("opp_status", 2).containsEntry("pause_time", null)
                .containsEntry("pause_reason", null).containsEntry("pause_expected_restart_date", null)
                .containsEntry("pause_remark", null);
        LocalDateTime shifted = ((Timestamp) row.get("last_valid_follow_time")).toLocalDateTime();
        assertThat(Duration.between(anchor, shifted).toMinutes()).isBetween(5 * 24 * 60L - 1, 5 * 24 * 60L + 1);
        assertThat(lastHistory(id)).containsEntry("op_type", "RESUME").containsEntry("from_status", 3);
    }

    @Test
    void closeBatchAndReopen() throws Exception {
        long advancing = advancing();
        long paused = advancing();
        ok(post("/pause", "id", String.valueOf(paused)));

        // One batch closes an advancing and a paused opportunity, and each history row keeps its
        // own from_status (3 for the paused one).
        ok(post("/close-batch", "ids", advancing + "," + paused, "closeReason", "LOST", "closeRemark", "丢单"));
        assertThat(opp(advancing)).containsEntry("opp_status", 4);
        assertThat(lastHistory(paused)).containsEntry("op_type", "CLOSE").containsEntry("from_status", 3)
                .containsEntry("detail", "{\"closeReason\":\"LOST\",\"closeRemark\":\"丢单\"}");

        // Reopen returns the closed opportunity to status 2.
        ok(post("/reopen", "id", String.valueOf(advancing), "reopenReason", "重新跟进"));
        assertThat(opp(advancing)).containsEntry("opp_status", 2);
        assertThat(lastHistory(advancing)).containsEntry("op_type", "REOPEN").containsEntry("to_status", 2);
    }

    @Test
    void handoverChangesOwnerAndFailsWith66004WhenOwnerMoved() throws Exception {
        long id = advancing();
        // The handover runs while paused, so the status stays 3, from 3 to 3.
        ok(post("/pause", "id", String.valueOf(id)));

        ok(post("/handover", "id", String.valueOf(id), "expectedOwnerUserId", "1", "newOwnerUserId", "2",
                "ownerDeptId", "20"));
        assertThat(opp(id)).containsEntry("opp_status", 3).containsEntry("owner_user_id", 2L)
                .containsEntry("owner_dept_id", 20L);
        assertThat(lastHistory(id)).containsEntry("op_type", "HANDOVER").containsEntry("from_status", 3)
                .containsEntry("to_status", 3).containsEntry("detail", "{\"fromOwnerUserId\":1,\"toOwnerUserId\":2}");

        // The owner is now 2, so expected owner 1 is stale and the call fails with 66004; the
        // owner stays 2 and no extra history row appears.
        fails(post("/handover", "id", String.valueOf(id), "expectedOwnerUserId", "1", "newOwnerUserId", "3"), 66004);
        assertThat(opp(id)).containsEntry("owner_user_id", 2L);
        assertThat(jdbc.queryForList("select op_type from opportunity_status_history where opp_id = ? order by id",
                String.class, id)).containsExactly("PAUSE", "HANDOVER");
    }
}
