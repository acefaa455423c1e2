/*
 * Maps one attachment reference per row for both MyBatis-Plus and JPA. Each row ties a file id to
 * an opportunity, and optionally to a business object and a material type. The remaining columns
 * come from BaseEntity. The two indexes serve lookups by opportunity and by business type plus
 * object.
 */
package com.crm.opportunity.domain.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.crm.base.domain.entity.BaseEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Index;
import jakarta.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.annotations.Comment;

/**
 * 商机附件 —— 统一挂载商机及其业务对象的附件。
 * <p>附件恒归属商机 → {@code opp_id} 恒填；业务归属（biz_type/biz_id）为可选附加维度，
 * 用于按业务切分（如跟进附件 biz_type=FOLLOW_UP+biz_id=跟进id）。
 * 本表只存文件引用（{@code file_id}，文件本体在 crm-file）+ 资料类型 code + 业务维度，不持二进制。</p>
 * <p>资料类型字典 = crm-dict「商机资料类型」分组。</p>
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("opportunity_attachment")
@Entity
@Table(name = "opportunity_attachment", indexes = {
        @Index(name = "idx_oa_opp", columnList = "opp_id"),
        @Index(name = "idx_oa_biz", columnList = "biz_type,biz_id")
})
public class OpportunityAttachment extends BaseEntity {

    @Comment("所属商机ID（opportunity.id，附件恒归属商机，无孤立附件）")
    @Column(columnDefinition = "bigint not null comment '所属商机ID'")
    private Long oppId;

    // Not null, so every row needs a type, even a file filed against the opportunity itself. The
    // composite index leads with this column, so queries filtering on type alone can use it too.
    @Comment("业务归属类型：OPP/FOLLOW_UP/SITE_SURVEY/SCHEME_CARD（AttachmentBizType）")
    @Column(columnDefinition = "varchar(32) not null comment '业务归属类型'")
    private String bizType;

    // Nullable. Loading one follow-up's files filters on both columns, for example FOLLOW_UP plus
    // that follow-up's id, in the same order as idx_oa_biz.
    @Comment("业务对象ID（跟进/勘察/方案卡 id；biz_type=OPP 时=opp_id 或空）")
    @Column(columnDefinition = "bigint comment '业务对象ID'")
    private Long bizId;

    @Comment("资料类型字典 code（现场资料/设计清单·图纸/客户需求资料…，crm-dict「商机资料类型」分组）")
    @Column(columnDefinition = "varchar(32) comment '资料类型字典code'")
    private String materialType;

    @Comment("文件ID（引用 crm-file 文件本体）")
    @Column(columnDefinition = "bigint not null comment '文件ID（crm-file）'")
    private Long fileId;

    @Comment("附件说明（选填）")
    @Column(columnDefinition = "varchar(500) comment '附件说明'")
    private String remark;

    // Every live row holds the same value 0, while a deleted row holds its own id, so deleted rows
    // differ from each other and from live ones.
    @Comment("软删除复用键：存活时固定 0，逻辑删除时写为主键 id")
    @Column(columnDefinition = "bigint not null default 0 comment '软删除复用键'")
    private Long deleteKey;
}
