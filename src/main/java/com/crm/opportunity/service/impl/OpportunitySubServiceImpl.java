/*
 * Reads and writes the child records of a sales opportunity (customers, follow-ups, site surveys,
 * attachments, team members and operation logs) through one MyBatis-Plus mapper per table, with
 * every query keyed by the opportunity id. Rows with deleteKey 0 count as live, and customer,
 * follow-up, attachment and team reads filter on that. Adding a follow-up also moves the parent
 * opportunity's lastValidFollowTime forward, and deleting one writes an operation-log row. Each
 * write runs in a transaction that rolls back on any exception, so the row change and its side
 * effect are stored together or not at all.
 */
package com.crm.opportunity.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.crm.base.domain.entity.BaseEntity;
import com.crm.base.domain.exception.BusinessErrorException;
import com.crm.base.domain.result.PageResult;
import com.crm.opportunity.domain.entity.Opportunity;
import com.crm.opportunity.domain.entity.OpportunityAttachment;
import com.crm.opportunity.domain.entity.OpportunityCustomer;
import com.crm.opportunity.domain.entity.OpportunityFollow;
import com.crm.opportunity.domain.entity.OpportunityOplog;
import com.crm.opportunity.domain.entity.OpportunitySiteSurvey;
import com.crm.opportunity.domain.entity.OpportunityTeam;
import com.crm.opportunity.mapper.OpportunityAttachmentMapper;
import com.crm.opportunity.mapper.OpportunityCustomerMapper;
import com.crm.opportunity.mapper.OpportunityFollowMapper;
import com.crm.opportunity.mapper.OpportunityMapper;
import com.crm.opportunity.mapper.OpportunityOplogMapper;
import com.crm.opportunity.mapper.OpportunitySiteSurveyMapper;
import com.crm.opportunity.mapper.OpportunityTeamMapper;
import com.crm.opportunity.service.IOpportunitySubService;

import java.time.LocalDateTime;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * 子表能力实现
 */
@Service
@RequiredArgsConstructor
public class OpportunitySubServiceImpl implements IOpportunitySubService {

    /**
     * Cap on live FOLLOW_UP attachments for one bizId; addAttachment rejects the upload once the
     * count already equals it, so with 10 stored the 11th fails.
     */
    private static final int FOLLOW_ATTACHMENT_MAX = 10;

    /**
     * All mappers are final, so Lombok's RequiredArgsConstructor makes them constructor arguments
     * for Spring to inject.
     */
    private final OpportunityCustomerMapper customerMapper;
    private final OpportunityFollowMapper followMapper;
    private final OpportunitySiteSurveyMapper siteSurveyMapper;
    private final OpportunityAttachmentMapper attachmentMapper;
    private final OpportunityTeamMapper teamMapper;
    private final OpportunityOplogMapper oplogMapper;
    /**
     * Used only by addFollow, to read and advance the parent opportunity's lastValidFollowTime.
     */
    private final OpportunityMapper oppMapper;

    // ===== Customer =====

    @Override
    public List<OpportunityCustomer> listCustomers(Long oppId) {
        // Descending on the primary-intended flag puts the primary intended customer ahead of the
        // rest.
        return customerMapper.selectList(new LambdaQueryWrapper<OpportunityCustomer>()
                .eq(OpportunityCustomer::getOpportunityId, oppId)
                .eq(OpportunityCustomer::getDeleteKey, 0L)
                .orderByDesc(OpportunityCustomer::getIsPrimaryIntended));
    }

    // ===== Follow =====

    @Override
    public PageResult<OpportunityFollow> pageFollows(Long oppId, long pageNum, long pageSize) {
        // pageNum and pageSize go straight into the MyBatis-Plus Page; rows come newest followTime
        // first and PageResult wraps the page.
        Page<OpportunityFollow> page = followMapper.selectPage(new Page<>(pageNum, pageSize),
                new LambdaQueryWrapper<OpportunityFollow>()
                        .eq(OpportunityFollow::getOppId, oppId)
                        .eq(OpportunityFollow::getDeleteKey, 0L)
                        .orderByDesc(OpportunityFollow::getFollowTime));
        return new PageResult<>(page);
    }

    /**
     * Checks required fields in a fixed order and reports only the first one missing, so a caller
     * sending an empty follow-up gets the oppId error.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Long addFollow(OpportunityFollow follow) {
        if (follow.getOppId() == null) {
            throw new BusinessErrorException("oppId 必填");
        }
        if (!StringUtils.hasText(follow.getFollowContent())) {
            throw new BusinessErrorException("跟进内容必填");
        }
        if (follow.getFollowTime() == null) {
            throw new BusinessErrorException("跟进时间必填");
        }
        if (!StringUtils.hasText(follow.getFollowWay())) {
            throw new BusinessErrorException("跟进方式必填");
        }
        if (follow.getCustomerId() == null) {
            throw new BusinessErrorException("关联客户必填");
        }
        // Forces the new row live whatever deleteKey the caller supplied, so list and count
        // queries filtering on 0 see it.
        follow.setDeleteKey(0L);
        followMapper.insert(follow);

        // 同步 lastValidFollowTime：仅当 followTime 晚于现有值时更新
        Opportunity opp = oppMapper.selectById(follow.getOppId());
        // An unknown oppId does not fail: the follow-up is still inserted and only the time sync
        // is skipped.
        if (opp != null) {
            LocalDateTime followAt = follow.getFollowTime();
            // Only moves the time forward: with a stored 10:00, a 09:00 follow-up leaves it and an
            // 11:00 one sets it; an equal time also leaves it.
            if (opp.getLastValidFollowTime() == null
                    || followAt.isAfter(opp.getLastValidFollowTime())) {
                // A null entity with an update wrapper writes just this one column on the matched
                // opportunity.
                oppMapper.update(null, new LambdaUpdateWrapper<Opportunity>()
                        .eq(BaseEntity::getId, follow.getOppId())
                        .set(Opportunity::getLastValidFollowTime, followAt));
            }
        }

        // MyBatis-Plus fills the generated id into the entity on insert, which is what is
        // returned.
        return follow.getId();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteFollow(Long followId, Long operatorId) {
        // A missing id fails before any update, so no log row is written for it.
        OpportunityFollow follow = followMapper.selectById(followId);
        if (follow == null) {
            throw new BusinessErrorException("跟进记录不存在");
        }
        // deleteKey = id 放弃唯一性
        followMapper.update(null, new LambdaUpdateWrapper<OpportunityFollow>()
                .eq(BaseEntity::getId, followId)
                .set(OpportunityFollow::getDeleteKey, followId)
                .set(BaseEntity::getDeleted, 1));

        // 记变更日志
        OpportunityOplog log = new OpportunityOplog();
        // The log ties the deletion to the follow-up's opportunity, so pageOplogs for that
        // opportunity lists it.
        log.setOppId(follow.getOppId());
        log.setOpKind("ROW_DELETE");
        log.setLogType("ROW_CHANGE");
        log.setEntityName("opportunity_follow");
        // bizRef holds the first 50 characters of the content (80 characters give 50, 30 give all
        // 30), or the follow-up id as text when the content is null; empty content stays empty.
        log.setBizRef(follow.getFollowContent() != null
                ? follow.getFollowContent().substring(0, Math.min(50, follow.getFollowContent().length()))
                : String.valueOf(followId));
        log.setOpDesc("删除跟进记录");
        log.setOpSource("MANUAL");
        // Time comes from the server clock at deletion, not from the follow-up's own followTime.
        log.setOpTime(LocalDateTime.now());
        log.setOpUserId(operatorId);
        // Runs in the same transaction as the soft delete, so a failed log insert rolls the delete
        // back too.
        oplogMapper.insert(log);
    }

    // ===== SiteSurvey =====

    @Override
    public PageResult<OpportunitySiteSurvey> pageSiteSurveys(Long oppId, long pageNum, long pageSize) {
        // Filters only on oppId, with no deleteKey condition, and sorts the latest survey date
        // first.
        Page<OpportunitySiteSurvey> page = siteSurveyMapper.selectPage(new Page<>(pageNum, pageSize),
                new LambdaQueryWrapper<OpportunitySiteSurvey>()
                        .eq(OpportunitySiteSurvey::getOppId, oppId)
                        .orderByDesc(OpportunitySiteSurvey::getSurveyDate));
        return new PageResult<>(page);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Long addSiteSurvey(OpportunitySiteSurvey survey) {
        // Checks oppId, survey date and engineer in that order; the first missing one is reported.
        if (survey.getOppId() == null) {
            throw new BusinessErrorException("oppId 必填");
        }
        if (survey.getSurveyDate() == null) {
            throw new BusinessErrorException("勘察日期必填");
        }
        if (survey.getEngineerUserId() == null) {
            throw new BusinessErrorException("工程师必填");
        }
        // Inserted as given; deleteKey is not set here as it is for follow-ups and attachments.
        siteSurveyMapper.insert(survey);
        return survey.getId();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteSiteSurvey(Long surveyId) {
        // A missing id fails with an error instead of doing nothing.
        OpportunitySiteSurvey survey = siteSurveyMapper.selectById(surveyId);
        if (survey == null) {
            throw new BusinessErrorException("勘察记录不存在");
        }
        // 软删
        siteSurveyMapper.update(null, new LambdaUpdateWrapper<OpportunitySiteSurvey>()
                .eq(BaseEntity::getId, surveyId)
                .set(BaseEntity::getDeleted, 1));
    }

    // ===== Attachment =====

    @Override
    public List<OpportunityAttachment> listAttachments(Long oppId, String bizType) {
        // Live attachments of one opportunity; a null or blank bizType leaves out the type filter
        // and returns all types.
        LambdaQueryWrapper<OpportunityAttachment> wrapper = new LambdaQueryWrapper<OpportunityAttachment>()
                .eq(OpportunityAttachment::getOppId, oppId)
                .eq(OpportunityAttachment::getDeleteKey, 0L);
        if (StringUtils.hasText(bizType)) {
            wrapper.eq(OpportunityAttachment::getBizType, bizType);
        }
        // Newest createTime first.
        return attachmentMapper.selectList(wrapper.orderByDesc(BaseEntity::getCreateTime));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Long addAttachment(OpportunityAttachment attachment) {
        // oppId is checked before fileId, so the first missing one is reported.
        if (attachment.getOppId() == null) {
            throw new BusinessErrorException("oppId 必填");
        }
        if (attachment.getFileId() == null) {
            throw new BusinessErrorException("fileId 必填");
        }
        // 跟进附件数量限制：最多 10 个
        if ("FOLLOW_UP".equals(attachment.getBizType()) && attachment.getBizId() != null) {
            // Counting runs only when bizType is FOLLOW_UP and bizId is set, so other types and
            // FOLLOW_UP rows without bizId have no cap; deleted rows have a nonzero deleteKey and
            // free a slot.
            long count = attachmentMapper.selectCount(new LambdaQueryWrapper<OpportunityAttachment>()
                    .eq(OpportunityAttachment::getBizType, "FOLLOW_UP")
                    .eq(OpportunityAttachment::getBizId, attachment.getBizId())
                    .eq(OpportunityAttachment::getDeleteKey, 0L));
            // The check is >=, so with 9 live rows one more is allowed, and with 10 the request
            // fails before insert.
            if (count >= FOLLOW_ATTACHMENT_MAX) {
                throw new BusinessErrorException("跟进附件最多 " + FOLLOW_ATTACHMENT_MAX + " 个");
            }
        }
        // Marks the new row live so later counts and lists include it.
        attachment.setDeleteKey(0L);
        attachmentMapper.insert(attachment);
        return attachment.getId();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteAttachment(Long attachmentId) {
        // A missing id fails before the update, so the error shows the attachment was not found.
        OpportunityAttachment att = attachmentMapper.selectById(attachmentId);
        if (att == null) {
            throw new BusinessErrorException("附件不存在");
        }
        // 软删，deleteKey 置为 id
        attachmentMapper.update(null, new LambdaUpdateWrapper<OpportunityAttachment>()
                .eq(BaseEntity::getId, attachmentId)
                .set(OpportunityAttachment::getDeleteKey, attachmentId)
                .set(BaseEntity::getDeleted, 1));
    }

    // ===== Team =====

    @Override
    public List<OpportunityTeam> listTeamMembers(Long oppId) {
        // Live members of the opportunity in the order they were added, oldest createTime first.
        return teamMapper.selectList(new LambdaQueryWrapper<OpportunityTeam>()
                .eq(OpportunityTeam::getOpportunityId, oppId)
                .eq(OpportunityTeam::getDeleteKey, 0L)
                .orderByAsc(BaseEntity::getCreateTime));
    }

    // ===== Oplog =====

    @Override
    public PageResult<OpportunityOplog> pageOplogs(Long oppId, long pageNum, long pageSize) {
        // Filters only on oppId and sorts the latest opTime first, so the newest changes, such as
        // follow-up deletions, come first.
        Page<OpportunityOplog> page = oplogMapper.selectPage(new Page<>(pageNum, pageSize),
                new LambdaQueryWrapper<OpportunityOplog>()
                        .eq(OpportunityOplog::getOppId, oppId)
                        .orderByDesc(OpportunityOplog::getOpTime));
        return new PageResult<>(page);
    }
}
