/*
 * Unchecked refusal from OpportunityIntake.open, whose message names the check that failed.
 */
package com.crm.opportunity.intake;

/**
 * 开商机被拒（入参不合法或无可绑定的阶段模板版本）。
 */
public class OpportunityIntakeException extends RuntimeException {

    public OpportunityIntakeException(String message) {
        super(message);
    }
}
