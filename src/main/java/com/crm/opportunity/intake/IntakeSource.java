/*
 * The entry points for opening an opportunity. Each one holds the opp_source code that
 * OpportunityIntake uses when the spec leaves oppSource blank.
 */
package com.crm.opportunity.intake;

/**
 * 商机入口来源：直接创建 / 线索转入。
 */
public enum IntakeSource {

    /** 直接创建 */
    DIRECT("DIRECT"),

    /** 线索转入 */
    LEAD_CONVERT("LEAD_CONVERT");

    /** 该来源的默认商机来源字典 code（opp_source）。 */
    private final String defaultOppSource;

    IntakeSource(String defaultOppSource) {
        this.defaultOppSource = defaultOppSource;
    }

    public String defaultOppSource() {
        return defaultOppSource;
    }
}
