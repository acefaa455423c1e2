/*
 * Serves the opportunity detail panels: customers, follow-ups, site surveys, attachments, team
 * members and the operation log. Each handler binds request parameters and hands them to the one
 * injected sub-service, and wraps what the service returns in Result.success. The add endpoints
 * first copy their parameters into a new entity. The controller keeps no state of its own. Only
 * the follow-up delete reads the current user, from SecurityUtils, and passes it on.
 */
package com.crm.opportunity.controller;

import com.crm.base.domain.result.PageResult;
import com.crm.base.domain.result.Result;
import com.crm.base.security.SecurityUtils;
import com.crm.opportunity.domain.entity.OpportunityAttachment;
import com.crm.opportunity.domain.entity.OpportunityCustomer;
import com.crm.opportunity.domain.entity.OpportunityFollow;
import com.crm.opportunity.domain.entity.OpportunityOplog;
import com.crm.opportunity.domain.entity.OpportunitySiteSurvey;
import com.crm.opportunity.domain.entity.OpportunityTeam;
import com.crm.opportunity.service.IOpportunitySubService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 商机子域查询 / 写入（详情页面板专用）。
 *
 * <ul>
 *   <li>关联客户列表</li>
 *   <li>跟进记录分页 + 新增/删除</li>
 *   <li>勘察记录分页 + 新增/删除</li>
 *   <li>附件列表 + 新增/删除</li>
 *   <li>团队成员列表</li>
 *   <li>操作日志分页</li>
 * </ul>
 */
@Tag(name = "商机管理/详情子域")
@RestController
@RequestMapping("/api/opportunity")
@RequiredArgsConstructor
public class OpportunitySubController {

    /**
     * This is the only collaborator and every endpoint delegates to it; because the field is
     * final, Lombok's RequiredArgsConstructor injects it through the constructor.
     */
    private final IOpportunitySubService subService;

    @Operation(summary = "客户列表")
    @GetMapping("/customer/list")
    public Result<List<OpportunityCustomer>> listCustomers(@RequestParam("oppId") Long oppId) {
        return Result.success(subService.listCustomers(oppId));
    }

    @Operation(summary = "跟进记录分页")
    @PostMapping("/follow/page")
    public Result<PageResult<OpportunityFollow>> pageFollows(
            @RequestParam("oppId") Long oppId,
            @RequestParam(value = "pageNum", defaultValue = "1") long pageNum,
            @RequestParam(value = "pageSize", defaultValue = "10") long pageSize) {
        // Paging defaults to page 1 with 10 rows, and both values go to the service unchanged;
        // nothing here rejects zero or negative numbers.
        return Result.success(subService.pageFollows(oppId, pageNum, pageSize));
    }

    @Operation(summary = "新增跟进记录")
    @PostMapping("/follow/add")
    public Result<Long> addFollow(
            @RequestParam("oppId") Long oppId,
            @RequestParam("followContent") String followContent,
            @RequestParam("followTime") @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss") LocalDateTime followTime,
            @RequestParam("followWay") String followWay,
            @RequestParam("customerId") Long customerId,
            @RequestParam(value = "contactId", required = false) Long contactId,
            @RequestParam(value = "resultTag", required = false) String resultTag,
            @RequestParam(value = "nextFollowTime", required = false)
            @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss") LocalDateTime nextFollowTime) {
        // The entity is built without an id or creator, and whatever Long addFollow returns
        // becomes the response data. oppId, content, time, way and customerId are required, while
        // contactId, resultTag and nextFollowTime may arrive as null. Both times must match the
        // full "yyyy-MM-dd HH:mm:ss" pattern. A value without seconds fails parameter conversion,
        // so this method is never invoked.
        OpportunityFollow follow = new OpportunityFollow();
        follow.setOppId(oppId);
        follow.setFollowContent(followContent);
        follow.setFollowTime(followTime);
        follow.setFollowWay(followWay);
        follow.setCustomerId(customerId);
        follow.setContactId(contactId);
        follow.setResultTag(resultTag);
        follow.setNextFollowTime(nextFollowTime);
        return Result.success(subService.addFollow(follow));
    }

    @Operation(summary = "删除跟进记录")
    @PostMapping("/follow/delete")
    public Result<Void> deleteFollow(@RequestParam("id") Long id) {
        // The operator id comes from the current login context rather than from a request
        // parameter, and it goes to the service together with the record id.
        Long operatorId = SecurityUtils.getRequiredUserId();
        subService.deleteFollow(id, operatorId);
        return Result.success();
    }

    @Operation(summary = "勘察记录分页")
    @PostMapping("/site-survey/page")
    public Result<PageResult<OpportunitySiteSurvey>> pageSiteSurveys(
            @RequestParam("oppId") Long oppId,
            @RequestParam(value = "pageNum", defaultValue = "1") long pageNum,
            @RequestParam(value = "pageSize", defaultValue = "10") long pageSize) {
        // This uses the same paging defaults as the follow-up page, page 1 with 10 rows, passed
        // through without checks.
        return Result.success(subService.pageSiteSurveys(oppId, pageNum, pageSize));
    }

    @Operation(summary = "新增勘察记录")
    @PostMapping("/site-survey/add")
    public Result<Long> addSiteSurvey(
            @RequestParam("oppId") Long oppId,
            @RequestParam("surveyDate") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate surveyDate,
            @RequestParam("engineerUserId") Long engineerUserId,
            @RequestParam("applyWay") String applyWay,
            @RequestParam("surveySeq") String surveySeq,
            @RequestParam(value = "applyNo", required = false) String applyNo,
            @RequestParam(value = "surveyDesc", required = false) String surveyDesc) {
        // surveyDate is bound as an ISO date in yyyy-MM-dd form with no time part. applyNo and
        // surveyDesc are optional, so they may be set to null on the entity.
        OpportunitySiteSurvey survey = new OpportunitySiteSurvey();
        survey.setOppId(oppId);
        survey.setSurveyDate(surveyDate);
        survey.setEngineerUserId(engineerUserId);
        survey.setApplyWay(applyWay);
        survey.setSurveySeq(surveySeq);
        survey.setApplyNo(applyNo);
        survey.setSurveyDesc(surveyDesc);
        return Result.success(subService.addSiteSurvey(survey));
    }

    @Operation(summary = "删除勘察记录")
    @PostMapping("/site-survey/delete")
    public Result<Void> deleteSiteSurvey(@RequestParam("id") Long id) {
        // Only the record id is passed here; unlike deleteFollow, no operator id is read.
        subService.deleteSiteSurvey(id);
        return Result.success();
    }

    @Operation(summary = "附件列表")
    @GetMapping("/attachment/list")
    public Result<List<OpportunityAttachment>> listAttachments(
            @RequestParam("oppId") Long oppId,
            @RequestParam(value = "bizType", required = false) String bizType) {
        // When bizType is omitted, null goes to the service, and the service alone decides how a
        // null filter is treated.
        return Result.success(subService.listAttachments(oppId, bizType));
    }

    @Operation(summary = "新增附件")
    @PostMapping("/attachment/add")
    public Result<Long> addAttachment(
            @RequestParam("oppId") Long oppId,
            @RequestParam("fileId") Long fileId,
            @RequestParam(value = "bizType", required = false) String bizType,
            @RequestParam(value = "bizId", required = false) Long bizId,
            @RequestParam(value = "materialType", required = false) String materialType,
            @RequestParam(value = "remark", required = false) String remark) {
        // fileId is required and is stored as given. bizType, bizId, materialType and remark may
        // all be null, and the Long that addAttachment returns is sent back as the response data.
        OpportunityAttachment attachment = new OpportunityAttachment();
        attachment.setOppId(oppId);
        attachment.setFileId(fileId);
        attachment.setBizType(bizType);
        attachment.setBizId(bizId);
        attachment.setMaterialType(materialType);
        attachment.setRemark(remark);
        return Result.success(subService.addAttachment(attachment));
    }

    @Operation(summary = "删除附件")
    @PostMapping("/attachment/delete")
    public Result<Void> deleteAttachment(@RequestParam("id") Long id) {
        // As with site surveys, only the record id is sent and no operator id is read.
        subService.deleteAttachment(id);
        return Result.success();
    }

    @Operation(summary = "团队成员列表")
    @GetMapping("/team/list")
    public Result<List<OpportunityTeam>> listTeamMembers(@RequestParam("oppId") Long oppId) {
        return Result.success(subService.listTeamMembers(oppId));
    }

    @Operation(summary = "操作日志分页")
    @PostMapping("/oplog/page")
    public Result<PageResult<OpportunityOplog>> pageOplogs(
            @RequestParam("oppId") Long oppId,
            @RequestParam(value = "pageNum", defaultValue = "1") long pageNum,
            @RequestParam(value = "pageSize", defaultValue = "10") long pageSize) {
        // Operation log paging takes the same defaults, page 1 and size 10.
        return Result.success(subService.pageOplogs(oppId, pageNum, pageSize));
    }
}
