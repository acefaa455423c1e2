/*
 * Runs the scheduled pool recycling by calling the job bean directly, then reads the opportunity,
 * status history and pending notice tables with JDBC. Opportunities become due or not by
 * backdating their last valid follow time, so the outcome depends on the seeded published pool
 * rule, which the base class never clears.
 */
package com.crm.opportunity;

import static org.assertj.core.api.Assertions.assertThat;

import com.crm.opportunity.job.OpportunityMaintenanceJob;

import java.time.LocalDateTime;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** J34: the scheduled pool recycling, through the job bean. */
class OpportunityMaintenanceJobTest extends OpportunityTestBase {

    @Autowired
    private OpportunityMaintenanceJob job;

    /**
     * Creates an opportunity as USER, then backdates last_valid_follow_time by daysAgo days in
     * SQL, with the nanoseconds cleared.
     */
    private long advancingSince(int daysAgo) throws Exception {
        long id = createOpp("opportunityName", "回收商机");
        jdbc.update("update opportunity set last_valid_follow_time = ? where id = ?",
                LocalDateTime.now().minusDays(daysAgo).withNano(0), id);
        return id;
    }

    @Test
    void recyclesOverdueAndRemindsOnceBeforeRecycling() throws Exception {
        // Under the seeded rule, 31 days ago is past recycling, 28 days falls inside the reminder
        // window and 1 day is neither, as the assertions below expect.
        long overdue = advancingSince(31);
        long nearlyDue = advancingSince(28);
        long fresh = advancingSince(1);

        // The second run checks that a repeat changes nothing more: queryForMap below fails unless
        // exactly one history row and one notice row exist.
        job.execute();
        job.execute();

        assertThat(opp(overdue)).containsEntry("opp_status", 1).containsEntry("owner_user_id", null)
                .containsEntry("pool_reason", "OVERDUE_RECYCLE");
        assertThat(jdbc.queryForMap("select op_type, from_status, to_status, op_user_id, detail"
                + " from opportunity_status_history where opp_id = ?", overdue))
                .containsEntry("op_type", "RECYCLE").containsEntry("from_status", 2).containsEntry("to_status", 1)
                .containsEntry("op_user_id", 0L)
                .containsEntry("detail", "{\"poolReason\":\"OVERDUE_RECYCLE\",\"ownerUserIdBefore\":1}");
        assertThat(opp(nearlyDue)).containsEntry("opp_status", 2);
        assertThat(opp(fresh)).containsEntry("opp_status", 2);

        Map<String, Object> remind = jdbc.queryForMap("select notice_type, notice_status, target_user_id, plan_notify_time"
                + " from opportunity_pending_notice where opportunity_id = ?", nearlyDue);
        assertThat(remind).containsEntry("notice_type", "RECYCLE_REMIND").containsEntry("notice_status", 0)
                .containsEntry("target_user_id", USER);
        // The overdue opportunity still has exactly one notice, at status 2 rather than the
        // pending 0 of the nearly due one.
        assertThat(jdbc.queryForObject("select notice_status from opportunity_pending_notice where opportunity_id = ?",
                Integer.class, overdue)).isEqualTo(2);
        assertThat(jdbc.queryForObject("select count(*) from opportunity_pending_notice where opportunity_id = ?",
                Long.class, fresh)).isZero();
    }

    @Test
    void withoutPublishedRuleNothingHappens() throws Exception {
        long overdue = advancingSince(40);
        // The rule table survives between tests, so the finally block restores it even if the job
        // throws; it republishes only row 1.
        jdbc.update("update opportunity_pool_rule set published = 0");
        try {
            job.execute();
        } finally {
            jdbc.update("update opportunity_pool_rule set published = 1 where id = 1");
        }

        assertThat(opp(overdue)).containsEntry("opp_status", 2);
        assertThat(jdbc.queryForObject("select count(*) from opportunity_pending_notice", Long.class)).isZero();
    }
}
