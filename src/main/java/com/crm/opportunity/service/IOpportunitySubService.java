package com.crm.opportunity.service;

import com.crm.base.domain.result.PageResult;
import com.crm.opportunity.domain.entity.OpportunityAttachment;
import com.crm.opportunity.domain.entity.OpportunityCustomer;
import com.crm.opportunity.domain.entity.OpportunityFollow;
import com.crm.opportunity.domain.entity.OpportunityOplog;
import com.crm.opportunity.domain.entity.OpportunitySiteSurvey;
import com.crm.opportunity.domain.entity.OpportunityTeam;

import java.util.List;

/**
 * 商机子对象服务：客户 / 跟进 / 现场调研 / 附件 / Members / 操作日志。
 *
 */
public interface IOpportunitySubService {

    // ==================== 商机客户 ====================

    /** 商机客户：列表查询。 */
    List<OpportunityCustomer> listCustomers(Long oppId);

    // ==================== 商机跟进 ====================

    /**
     * 跟进分页。
     *
     * @param oppId 商机 ID
     * @param pageNo 页号
     * @param pageSize 每页大小
     * @return 跟进记录分页
     */
    PageResult<OpportunityFollow> pageFollows(Long oppId, long pageNo, long pageSize);

    /**
     * 新增跟进。
     *
     * @param follow 跟进实体
     * @return 新跟进记录 ID
     */
    Long addFollow(OpportunityFollow follow);

    /** 删除跟进。 */
    void deleteFollow(Long oppId, Long followId);

    // ==================== 现场调研 ====================

    PageResult<OpportunitySiteSurvey> pageSiteSurveys(Long oppId, long pageNo, long pageSize);

    /**
     * Adds a site survey and returns its ID; the survey carries its own opportunity reference.
     */
    Long addSiteSurvey(OpportunitySiteSurvey survey);

    /**
     * Deletes by survey ID alone; unlike deleteFollow, no opportunity ID is passed to scope the
     * delete.
     */
    void deleteSiteSurvey(Long surveyId);

    // ==================== 附件 ====================

    /** 附件列表。 */
    List<OpportunityAttachment> listAttachments(Long oppId, String attachmentType);

    /**
     * Adds an attachment and returns its ID; the attachment type given here is what
     * listAttachments filters on.
     */
    Long addAttachment(OpportunityAttachment attachment);

    /**
     * Deletes by attachment ID alone, without an opportunity ID to scope it.
     */
    void deleteAttachment(Long attachmentId);

    // ==================== Team Members ====================

    List<OpportunityTeam> listTeamMembers(Long oppId);

    // ==================== 操作日志 ====================

    PageResult<OpportunityOplog> pageOplogs(Long oppId, long pageNo, long pageSize);
}
